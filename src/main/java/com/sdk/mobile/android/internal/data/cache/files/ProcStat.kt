/*
 * Reads a process's /proc/pid/stat file into whitespace-separated fields and can carry those
 * fields through a Parcel without reading the file again. forPid builds the path, the FileContents
 * superclass supplies contents, and null contents give an empty array.
 */
package com.sdk.mobile.android.internal.data.cache.files

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

class ProcStat : FileContents {

  companion object Factory {
    @JvmField
    val CREATOR: Parcelable.Creator<ProcStat> = ProcStatCreator()

    fun forPid(pid: Int): ProcStat {
      return ProcStat(String.format(Locale.ENGLISH, "/proc/%d/stat", pid))
    }
  }

  private val fields: Array<String>

  private constructor(filename: String) : super(filename) {
    fields = contents?.split("\\s+".toRegex())?.toTypedArray() ?: arrayOf()
  }

  private constructor(source: Parcel) : super(source) {
    fields = source.createStringArray() ?: arrayOf()
  }

  /**
   * Index 1 holds the command name in parentheses, so "(app_process)" becomes "app_process". An
   * empty array makes this throw.
   */
  val comm: String
    get() = fields[1].replace("(", "").replace(")", "")

  /**
   * Index 40 is the 41st field, the scheduling policy. A shorter array or a non-numeric value
   * makes this throw.
   */
  val policy: Int
    get() = fields[40].toInt()

  /**
   * The superclass writes first and the fields follow, matching the Parcel constructor, which
   * reads the superclass data before createStringArray.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeStringArray(fields)
  }

  class ProcStatCreator : Parcelable.Creator<ProcStat> {

    override fun createFromParcel(source: Parcel): ProcStat {
      return ProcStat(source)
    }

    override fun newArray(size: Int): Array<ProcStat?> = arrayOfNulls(size)
  }
}
