package com.d.a.a.a.b.e.accessibility

import android.content.Context
import android.os.Build
import android.telephony.CellIdentityLte
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log
import com.sdk.core.internal.app.system.common.AndroidServices
import com.sdk.core.internal.app.system.common.AppContext.AppLog
import com.sdk.core.internal.app.system.common.ServiceLocator
import com.d.a.a.a.b.message.ErrorCode
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider
import com.d.a.a.a.task.Reporter

/**
 * A collector of telephony information. This includes sim card information and
 * cell tower information like:
 * - sim card information like carrier names and countries
 * - cell site information like longitude, latitude of a cell tower
 */
class TelephonyInfoCollector : AccessibilityDataProvider<TelephonyInfoCollector.CellInfoData>(), Reporter {

    /**
     * Cellular information holder for Code Division Multiple Access (CDMA) wireless
     * communication technology. Field values are equal to Integer.MAX_VALUE, if data isn't accessible.
     *
     * @property cdmaBasestationId ID of the base station.
     * @property cdmaLatitude Base station latitude, unit is 0.25 seconds.
     * @property cdmaLongitude Base station longitude, unit is 0.25 seconds.
     * @property cdmaNetworkId Network Id of the base station.
     * @property cdmaSystemId CDMA system ID, 0..32767.
     */
    data class CellCdma (
        val cdmaBasestationId: Int = Int.MAX_VALUE,
        val cdmaLatitude: Int = Int.MAX_VALUE,
        val cdmaLongitude: Int = Int.MAX_VALUE,
        val cdmaNetworkId: Int = Int.MAX_VALUE,
        val cdmaSystemId: Int = Int.MAX_VALUE
    )

    /**
     * Cellular information holder for Global System for Mobile Communications (GSM)
     * base stations. Field values are equal to Integer.MAX_VALUE, if data isn't accessible.
     *
     * @property gsmArfcn GSM Absolute RF Channel Number, range [0, 65535].
     * @property gsmBsic Base Station Identity Code which is a combination of NCC (Network Color Code)
     * and a BCC (Base station Color Code).
     * @property gsmCid Cell Identity, a value in the range of
     * 0..65535 inclusive or Integer.MAX_VALUE if cell ID is unknown.
     * @property gsmLac Twelve bit location area code, a value in the range of
     * 0..65535 inclusive or Integer.MAX_VALUE if the Location Area Code is unknown.
     * @property gsmMcc Three digit mobile country code, a value in the range of
     * 0..999 or Integer.MAX_VALUE if the Mobile Country Code is unknown.
     * @property gsmMnc Two or three digit mobile network code, a value in the range of
     * 0..999 or Integer.MAX_VALUE if the Mobile Network Code is unknown.
     */
    data class CellGsm (
        val gsmArfcn: Int = Int.MAX_VALUE,
        val gsmBsic: Int = Int.MAX_VALUE,
        val gsmCid: Int = Int.MAX_VALUE,
        val gsmLac: Int = Int.MAX_VALUE,
        val gsmMcc: Int = Int.MAX_VALUE,
        val gsmMnc: Int = Int.MAX_VALUE
    )


    /**
     * Cellular information holder for Long Term Evolution Advanced (LTE) base stations.
     * Field values are equal to Integer.MAX_VALUE, if data isn't accessible.
     *
     * @property lteBandwidth Cell bandwidth in kHz or Integer.MAX_VALUE if unknown.
     * @property lteCi A 28-bit value which is the cell identity an in the range of
     * 0..268435455 inclusive or Integer.MAX_VALUE if cell id is unknown.
     * @property lteEarfcn LTE Absolute RF Channel Number, range [0, 65535].
     * @property lteMcc Three digit mobile country code, a value in the range of
     * 0..999 or Integer.MAX_VALUE if the Mobile Country Code is unknown.
     * @property lteMnc Two or three digit mobile network code, a value in the range of
     * 0..999 or Integer.MAX_VALUE if the Mobile Network Code is unknown.
     * @property ltePci Physical cell id, a value in the range of 0..503 inclusive or
     * Integer.MAX_VALUE if unknown.
     * @property lteTac 16-bit tracking area code,a value in the range of
     * 0..65535 inclusive or Integer.MAX_VALUE if the Tracking Area Code is unknown.
     */
    data class CellLte (
        val lteBandwidth: Int = Int.MAX_VALUE,
        val lteCi: Int = Int.MAX_VALUE,
        val lteEarfcn: Int = Int.MAX_VALUE,
        val lteMcc: Int = Int.MAX_VALUE,
        val lteMnc: Int = Int.MAX_VALUE,
        val ltePci: Int = Int.MAX_VALUE,
        val lteTac: Int = Int.MAX_VALUE
    )

    /**
     * Cellular information holder for Wideband Code Division Multiple Access (WCDMA)
     * base stations. Field values are equal to Integer.MAX_VALUE, if data isn't accessible.
     *
     * @property wcdmaCid  Cell Identity, a value in the range of
     * 0..65535 inclusive or Integer.MAX_VALUE if Cell ID is unknown.
     * @property wcdmaLac Twelve bit location area code, a value in the range of
     * 0..65535 inclusive or Integer.MAX_VALUE if the Location Area Code is unknown.
     * @property wcdmaMcc Three digit mobile country code, a value in the range of
     * 0..999 or Integer.MAX_VALUE if the Mobile Country Code is unknown.
     * @property wcdmaMnc Two or three digit mobile network code, a value in the range of
     * 0..999 or Integer.MAX_VALUE if the Mobile Network Code is unknown.
     * @property wcdmaPsc Primary Scrambling Code, a value in the range of
     * 0..511 or Integer.MAX_VALUE if unknown.
     * @property wcdmaUarfcn WCDMA Absolute RF Channel Number, range [0, 65535].
     */
    data class CellWcdma (
        val wcdmaCid: Int = Int.MAX_VALUE,
        val wcdmaLac: Int = Int.MAX_VALUE,
        val wcdmaMcc: Int = Int.MAX_VALUE,
        val wcdmaMnc: Int = Int.MAX_VALUE,
        val wcdmaPsc: Int = Int.MAX_VALUE,
        val wcdmaUarfcn: Int = Int.MAX_VALUE
    )

    /**
     * SIM card information holder. There can be one holder instance per sim slot.
     *
     * @property simCarrierName Name of a sim card.
     * @property simCountryIso ISO country code equivalent of the sim card's mobile country code.
     * @property simImei International Mobile Equipment Identity (IMEI) of the SIM card or "unknown"
     * if data is not accessible.
     * @property simMcc Mobile Country Code (MCC) of the sim card: 3-decimal code or -1.
     * @property simMeid Mobile Equipment Identity (MEID) of the SIM card or "unknown" if data
     * is not accessible
     * @property simMnc Mobile Network Code (MNC) of the sim card: 2-decimal code or -1.
     * @property simNetworkType Lower-cased network type from the system property `gsm.network.type`
     * or "unknown".
     * @property simOperatorName Alphabetic name of current registered operator.
     * @property simRoaming Reports true if sim card is in roaming mode.
     * @property simState Current sim card state. May be one of "absent", "pin_required",
     * "puk_required", "network_locked", "ready", "not_ready", "permanently_disabled",
     * "card_io_error", "card_restricted", "unknown"
     */
    data class SimCardInfoData (
        val simCarrierName: String,
        val simCountryIso: String,
        val simImei: String,
        val simMcc: Int,
        val simMeid: String,
        val simMnc: Int,
        val simNetworkType: String,
        val simOperatorName: String,
        val simRoaming: Boolean,
        val simState: String
    )

    /**
     * Cellular information holder holding a single instance of a real cell information.
     *
     * @property callState Call state may be one of "idle", "ringing", "offhook" or "unknown".
     * @property cellInfoCdma A collection of CDMA cell site information.
     * @property cellInfoGsm A collection of GSM cell site information.
     * @property cellInfoLte A collection of LTE (Long Term Evolution / 4G) cell site information.
     * @property cellInfoWcdma A collection of WCDMA (Wideband Code Division Multiple Access /3G/UMTS) cell site information.
     * @property dataActivity Data activity information. This may be one of "none", "in", "out",
     * "inout", "dormant", "unknown".
     * @property dataNetworkType Type of mobile network /data network for cellular devices hosting.
     * This may be one of "unknown", "gprs", "edge", "umts", "cdma", "evdo_0", "evdo_a",
     * "1xrtt", "hsdpa", "hsupa", "hspa", "iden", "evdo_b", "lte", "ehrpd", "hspap".
     * See: [TelephonyManager.getDataNetworkType] and [TelephonyManager.getNetworkType]
     * @property dataState State of the network connection. This may be one of "diconnected",
     * "connecting", "connected", "suspended", "unknown". The values belong
     * to those suggested with [TelephonyManager.getDataState]
     * @property nai A NAI (Network Access Identifier) or "unknown" if it is not accessible.
     * For more information see: [TelephonyManager.getNai]
     * @property networkCountryIso ISO country code equivalent for the current registered operator's
     * MCC (Mobile Country Code).
     * @property networkOperator alphabetic name of current registered operator.
     * @property networkType may be one of "unknown", "gprs", "edge", "umts",
     * "cdma", "evdo_0", "evdo_a", "1xrtt", "hsdpa", "hsupa", "hspa", "iden",
     * "evdo_b", "lte", "ehrpd", "hspap".
     * See: [TelephonyManager.getDataNetworkType] and [TelephonyManager.getNetworkType]
     * @property phoneType may be one of "gsm", "cdma", "sip", "none" or "unknown".
     * @property simCards A list of available sim cards in the device.
     * @property simSlotCount Gets the number of phone slots on the device.
     */
    data class CellInfoData(
        val callState: String,
        val cellInfoCdma: CellCdma?,
        val cellInfoGsm: CellGsm?,
        val cellInfoLte: CellLte?,
        val cellInfoWcdma: CellWcdma?,
        val dataActivity: String,
        val dataNetworkType: String,
        val dataState: String,
        val nai: String,
        val networkCountryIso: String,
        val networkOperator: String,
        val networkType: String,
        val phoneType: String,
        val simCards: List<SimCardInfoData>,
        val simSlotCount: Int
    )

    /**
     * Sim card state value based on the type of input parameter.
     *
     * @param slotIndex Index of the sim card in the device.
     * @return The state of the sim card value. May be one of "absent", "pin_required",
     * "puk_required", "network_locked", "ready", "not_ready", "permanently_disabled",
     * "card_io_error", "card_restricted", "unknown" depending on what the
     * [TelephonyManager.getSimState] or system property
     * `gsm.sim.state` returns. If no value is available it returns "unknown".
     */
    private fun simStateName(slotIndex: Int) =
        try {
            // Below API 26 the state is parsed from a system property because the per-slot
            // getSimState is not available there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // The property holds one comma-separated entry per slot, so "ABSENT,READY" yields
                // "absent" for slot 0 and "ready" for slot 1.
                getSystemProperty("gsm.sim.state")?.split(",").run {
                    // A missing property or a slot index beyond the listed entries gives "unknown"
                    // instead of throwing.
                    if (this == null) "unknown" else
                        if (slotIndex > this.size - 1) "unknown"
                        else this[slotIndex].lowercase()
                }
            } else {
                val androidServices = ServiceLocator.getServices() as AndroidServices
                // Any state constant not listed below maps to "unknown".
                when (androidServices.telephonyManager.getSimState(slotIndex)) {
                    TelephonyManager.SIM_STATE_ABSENT -> "absent"
                    TelephonyManager.SIM_STATE_PIN_REQUIRED -> "pin_required"
                    TelephonyManager.SIM_STATE_PUK_REQUIRED -> "puk_required"
                    TelephonyManager.SIM_STATE_NETWORK_LOCKED -> "network_locked" // Value 4.
                    TelephonyManager.SIM_STATE_READY -> "ready"
                    TelephonyManager.SIM_STATE_NOT_READY -> "not_ready"
                    TelephonyManager.SIM_STATE_PERM_DISABLED -> "permanently_disabled"
                    TelephonyManager.SIM_STATE_CARD_IO_ERROR -> "card_io_error"
                    TelephonyManager.SIM_STATE_CARD_RESTRICTED -> "card_restricted" // Value 9.
                    else -> "unknown"
                }
            }
        } catch (throwable: Throwable) {
            //Try to log and leave any exception thrown.
            if (AppLog.isEnabled()) {
                // Long messages are logged in chunks of 4000 characters.
                val tag = AppLog.tagOf(this)
                "Cannot retrieve a state of a sim card in slot index $slotIndex"
                    .chunked(4000).forEach { Log.e(tag, it, throwable) }
            }
            // Failures are logged only when logging is enabled, but are always reported, and the
            // slot then reads "unknown".
            addError(throwable, ErrorCode.SIM_INFO_ERROR)
            "unknown"
        }


    /**
     * The list of sim card information if read permission is granted.
     */
    private fun getSimCards(): List<SimCardInfoData> {
        val context = ServiceLocator.permissionChecker()
        if (context != null) {
            // Without the read phone state permission the empty fallback list is returned and the
            // error response is reported; a null context also gives an empty list.
            return context.withPhoneState(
                listOf(),
                {
                    try {
                        // From API 22 the records come from active subscriptions; before that from
                        // per-slot system properties.
                        if (AppLog.isApi22OrLater()) buildSimCardsFromSubscriptions()
                        else buildSimCardsFromProperties()
                    } catch (throwable: Throwable) {
                        //Try to report error and leave.
                        addError(throwable, ErrorCode.SIM_INFO_ERROR)
                        // Any failure while building records drops all of them, so a partial list
                        // is never returned.
                        listOf()
                    }
                },
                false
            ) { errorResponse ->
                addError(errorResponse)
            } ?: emptyList()
        }
        return emptyList()
    }

    private fun buildSimCardsFromProperties(): MutableList<SimCardInfoData> {
        return mutableListOf<SimCardInfoData>().apply {
            // One record per slot, with every field read from the same index of its
            // comma-separated property so the fields of one record belong together.
            repeat(getSimSlotCount()) { slotIndex: Int ->
                add(
                    SimCardInfoData(
                        getPropertyItem("gsm.sim.operator.alpha", slotIndex),
                        getPropertyItem("gsm.sim.operator.iso-country", slotIndex),
                        getImeiOrMeid(slotIndex, "gsm"),
                        getMobileCountryCode(slotIndex),
                        getImeiOrMeid(slotIndex, "cdma"),
                        getMobileNetworkCode(slotIndex),
                        getNetworkType(slotIndex),
                        getPropertyItem("gsm.operator.alpha", slotIndex),
                        isRoaming(slotIndex),
                        simStateName(slotIndex)
                    )
                )
            }
        }
    }

    private fun buildSimCardsFromSubscriptions(): MutableList<SimCardInfoData> {
        // Assumes a context is present on this path; a null context throws and is caught by the
        // caller, giving an empty list.
        val context = (ServiceLocator.getServices() as AndroidServices).context!!
        val subManager =
            context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        // The active subscription list may be null or empty, for example when no subscription is
        // active; that case falls back to the property-based records.
        val list = subManager.activeSubscriptionInfoList
        return if (!list.isNullOrEmpty()) {
            mutableListOf<SimCardInfoData>().apply {
                // Each active subscription gives one record; slot indexes come from the
                // subscription, so they can skip empty slots.
                for (subscription in list) {
                    add(
                        SimCardInfoData(
                            subscription.carrierName.toString(),
                            subscription.countryIso,
                            getImeiOrMeid(subscription.simSlotIndex, "gsm"),
                            subscription.mcc,
                            getImeiOrMeid(subscription.simSlotIndex, "cdma"),
                            subscription.mnc,
                            getNetworkType(subscription.simSlotIndex),
                            subscription.displayName.toString(),
                            isRoaming(subscription.simSlotIndex),
                            simStateName(subscription.simSlotIndex)
                        )
                    )
                }
            }
        } else buildSimCardsFromProperties()
    }

    /**
     * Number of sim card slots.
     *
     * @return Return the number of available sim card slots.
     */
    private fun getSimSlotCount() =
        getSystemProperty("gsm.current.phone-type")?.split(",")?.run {
            // The slot count is the number of comma-separated entries in the phone-type property,
            // so "1,1" means two slots; a missing property gives 0, and then no SIM cards are
            // built from properties.
            this.size
        } ?: 0

    /**
     * Mobile country code (MCC) from gsm property: `gsm.sim.operator.numeric`.
     *
     * @param slotIndex Index of sim card.
     * @return A 3-digit mobile country identifier or -1 if value is not available.
     */
    private fun getMobileCountryCode(slotIndex: Int) =
        try {
            val value = getPropertyItem("gsm.sim.operator.numeric", slotIndex)
            // The first three characters of the numeric operator are the country code, so "310260"
            // gives 310; a value shorter than three characters or not numeric throws and is caught
            // below, giving -1.
            if (value.isNotBlank()) value.substring(0, 3).toInt() else -1
        } catch (throwable: Throwable) {
            //Try to log and leave any exception thrown.
            if (AppLog.isEnabled()) {
                val tag = AppLog.tagOf(this)
                "Cannot retrieve a mobile country code of a sim card in slot index $slotIndex"
                    .chunked(4000).forEach { Log.e(tag, it, throwable) }
            }
            addError(throwable, ErrorCode.SIM_INFO_ERROR)
            -1
        }

    /**
     * Mobile network code (MNC) from gsm property: `gsm.sim.operator.numeric`.
     *
     * @param slotIndex Index of sim card.
     * @return A 2-digit mobile network identifier or -1 if value is not available.
     */
    private fun getMobileNetworkCode(slotIndex: Int) =
        try {
            val value = getPropertyItem("gsm.sim.operator.numeric", slotIndex)
            // Everything after the first three characters is the network code, so "310260" gives
            // 260 and "23415" gives 15; leading zeros are lost by the conversion, so "310026"
            // gives 26.
            if (value.isNotBlank()) value.substring(3, value.length).toInt() else -1
        } catch (throwable: Throwable) {
            //Try to log and leave any exception thrown.
            if (AppLog.isEnabled()) {
                val tag = AppLog.tagOf(this)
                "Cannot retrieve a mobile network code of a sim card in slot index $slotIndex"
                    .chunked(4000).forEach { Log.e(tag, it, throwable) }
            }
            addError(throwable, ErrorCode.SIM_INFO_ERROR)
            -1
        }

    /**
     * A missing property yields "unknown", lower-cased like any other value.
     */
    private fun getNetworkType(slotIndex: Int) = getPropertyItem("gsm.network.type", slotIndex).lowercase()

    /**
     * The phone type to string.
     *
     * @return Phone type as string which may be one of: "gsm", "cdma", "sip", "none", "unknown".
     */
    private fun phoneTypeName(): String {
        val androidServices = ServiceLocator.getServices() as AndroidServices
        // Phone type constants not listed map to "unknown"; this string is also compared against
        // "gsm" and "cdma" when choosing IMEI or MEID.
        return when (androidServices.telephonyManager.phoneType) {
            TelephonyManager.PHONE_TYPE_NONE -> "none"
            TelephonyManager.PHONE_TYPE_GSM -> "gsm"
            TelephonyManager.PHONE_TYPE_CDMA -> "cdma"
            TelephonyManager.PHONE_TYPE_SIP -> "sip"
            else -> "unknown"
        }
    }

    /**
     * Collects telephony information of the current device: call and data state,
     * network details, cell site information and sim cards.
     */
    override fun compute(): CellInfoData {
        val androidServices = (ServiceLocator.getServices() as AndroidServices)
        // Call, data activity and data state are read without any permission check; unlisted
        // constants map to "unknown".
        val call = when (androidServices.telephonyManager.callState) {
            TelephonyManager.CALL_STATE_IDLE -> "idle"
            TelephonyManager.CALL_STATE_OFFHOOK -> "offhook"
            TelephonyManager.CALL_STATE_RINGING -> "ringing"
            else -> "unknown"
        }
        val context = ServiceLocator.permissionChecker()

        var cellInfoCdma: CellCdma? = null
        if (AppLog.isApi17OrLater()) {
            context?.withCoarseLocation(null, {
                // Only the first CDMA entry of the cell list is kept. Without coarse location
                // permission the fallback null is returned and the error response is reported, so
                // the field stays null.
                androidServices.telephonyManager.allCellInfo?.find { it is CellInfoCdma }
            }, false) { errorResponse ->
                addError(errorResponse)
            }?.let {
                val cdmaCellInfo: CellInfoCdma = (it as CellInfoCdma)
                val cellIdentityCdma = cdmaCellInfo.cellIdentity
                // A null identity leaves the field null, so null means either no such cell, no
                // permission, or no identity.
                if (cellIdentityCdma != null) {
                    cellInfoCdma = CellCdma(
                        cellIdentityCdma.basestationId,
                        cellIdentityCdma.latitude,
                        cellIdentityCdma.longitude,
                        cellIdentityCdma.networkId,
                        cellIdentityCdma.systemId
                    )
                }
            }
        }

        var cellInformationGsm: CellGsm? = null
        if (AppLog.isApi17OrLater()) {
            context?.withCoarseLocation(null, {
                // Each technology asks for the cell list again under its own permission check, so
                // a missing permission is reported once per technology.
                androidServices.telephonyManager.allCellInfo?.find { it is CellInfoGsm }
            }, false) { errorResponse ->
                addError(errorResponse)
            }?.let {
                val cellInfoGsm: CellInfoGsm = (it as CellInfoGsm)
                val cellIdentityGsm = cellInfoGsm.cellIdentity
                if (cellIdentityGsm != null) {

                    val mcc = if (AppLog.isApi28OrLater()) {
                        try {
                            // From API 28 the code is read as a string; a null string or one that
                            // is not a number becomes Int.MAX_VALUE, the same marker the data
                            // classes use for unknown values.
                            cellIdentityGsm.mccString?.toInt() ?: Int.MAX_VALUE
                        } catch (throwable: Throwable) {
                            Int.MAX_VALUE
                        }
                    } else cellIdentityGsm.mcc
                    val mnc = if (AppLog.isApi28OrLater()) {
                        try {
                            cellIdentityGsm.mncString?.toInt() ?: Int.MAX_VALUE
                        } catch (throwable: Throwable) {
                            Int.MAX_VALUE
                        }
                    } else cellIdentityGsm.mnc

                    cellInformationGsm = CellGsm(
                        if (AppLog.isApi24OrLater()) cellIdentityGsm.arfcn else Int.MAX_VALUE,
                        if (AppLog.isApi24OrLater()) cellIdentityGsm.bsic else Int.MAX_VALUE,
                        cellIdentityGsm.cid,
                        cellIdentityGsm.lac,
                        mcc,
                        mnc
                    )
                }
            }
        }

        var cellInformationLte: CellLte? = null
        if (AppLog.isApi17OrLater()) {
            context?.withCoarseLocation(null, {
                // Only the first LTE entry is kept, even when several LTE cells are listed.
                androidServices.telephonyManager.allCellInfo?.find { it is CellInfoLte }
            }, false) { errorResponse ->
                addError(errorResponse)
            }?.let {
                val cellInfoLte: CellInfoLte = (it as CellInfoLte)
                val identityLte: CellIdentityLte? = cellInfoLte.cellIdentity
                if (identityLte != null) {
                    //Gets Mobile Country Code (MCC) of the LTE registered operator.
                    //Return: Integer.MAX_VALUE if unreported.
                    val mcc = if (AppLog.isApi28OrLater()) {
                        try {
                            identityLte.mccString?.toInt() ?: Int.MAX_VALUE
                        } catch (throwable: Throwable) {
                            Int.MAX_VALUE
                        }
                    } else identityLte.mcc

                    //Gets the LTE Mobile Network Code (MNC) of the registered operator.
                    //Return: Integer.MAX_VALUE if MNC is unreported.
                    val mnc = if (AppLog.isApi28OrLater()) {
                        try {
                            identityLte.mncString?.toInt() ?: Int.MAX_VALUE
                        } catch (throwable: Throwable) {
                            Int.MAX_VALUE
                        }
                    } else identityLte.mnc

                    cellInformationLte = CellLte(
                        if (AppLog.isApi28OrLater()) identityLte.bandwidth else Int.MAX_VALUE,
                        identityLte.ci,
                        if (AppLog.isApi24OrLater()) identityLte.earfcn else Int.MAX_VALUE,
                        mcc,
                        mnc,
                        identityLte.pci,
                        identityLte.tac
                    )
                }
            }
        }

        var cellInfoWcdma: CellWcdma? = null
        if (AppLog.isApi18OrLater()) {
            context?.withCoarseLocation(null, {
                // Only the first WCDMA entry is kept; the WCDMA block needs API 18, while the
                // other technologies need API 17.
                androidServices.telephonyManager.allCellInfo?.find { it is CellInfoWcdma }
            }, false) { errorResponse ->
                addError(errorResponse)
            }?.let {
                val cdmaCellInfo: CellInfoWcdma = (it as CellInfoWcdma)
                val identityWcdma = cdmaCellInfo.cellIdentity
                if (identityWcdma != null) {
                    //Return mobile country code as int.
                    val mcc = if (AppLog.isApi28OrLater()) {
                        try {
                            identityWcdma.mccString?.toInt() ?: Int.MAX_VALUE
                        } catch (throwable: Throwable) {
                            Int.MAX_VALUE
                        }
                    } else identityWcdma.mcc

                    val mnc = if (AppLog.isApi28OrLater()) {
                        try {
                            identityWcdma.mncString?.toInt() ?: Int.MAX_VALUE
                        } catch (throwable: Throwable) {
                            Int.MAX_VALUE
                        }
                    } else identityWcdma.mnc
                    cellInfoWcdma = CellWcdma(
                        if (AppLog.isApi18OrLater()) identityWcdma.cid else Int.MAX_VALUE,
                        if (AppLog.isApi18OrLater()) identityWcdma.lac else Int.MAX_VALUE,
                        mcc,
                        mnc,
                        if (AppLog.isApi18OrLater()) identityWcdma.psc else Int.MAX_VALUE,
                        if (AppLog.isApi24OrLater()) identityWcdma.uarfcn else Int.MAX_VALUE
                    )
                }
            }
        }

        val activity = when ((ServiceLocator.getServices() as AndroidServices).telephonyManager.dataActivity) {
            TelephonyManager.DATA_ACTIVITY_NONE -> "none"
            TelephonyManager.DATA_ACTIVITY_IN -> "in"
            TelephonyManager.DATA_ACTIVITY_OUT -> "out"
            TelephonyManager.DATA_ACTIVITY_INOUT -> "inout"
            TelephonyManager.DATA_ACTIVITY_DORMANT -> "dormant"
            else -> "unknown"
        }

        val dataNetworkType: String = context?.withPhoneState("unknown", {
            // Without the read phone state permission the fallback "unknown" is kept and the error
            // response is reported.
            androidServices.telephonyManager.dataNetworkType?.run {
                getNetworkTypeName(this)
            } ?: "unknown"
        }, false) { errorResponse ->
            addError(errorResponse)
        } ?: "unknown"

        val state = when ((ServiceLocator.getServices() as AndroidServices).telephonyManager.dataState) {
            TelephonyManager.DATA_DISCONNECTED -> "diconnected"
            TelephonyManager.DATA_CONNECTING -> "connecting"
            TelephonyManager.DATA_CONNECTED -> "connected"
            TelephonyManager.DATA_SUSPENDED -> "suspended"
            else -> "unknown"
        }
        // On API 26 and later the NAI is always "unknown"; below that it needs the read phone
        // state permission.
        val nai: String = if (AppLog.isApi26OrLater()) "unknown" else context?.withPhoneState("unknown", {
            androidServices.telephonyManager.nai ?: "unknown"
        }, false) { errorResponse ->
            addError(errorResponse)
        } ?: "unknown"

        // Country ISO and operator are read without a permission check and stored as returned.
        val countryIso: String = androidServices.telephonyManager.networkCountryIso
        val networkOperator: String = androidServices.telephonyManager.networkOperator

        val networkType: String =
            context?.withPhoneState("unknown", {
                // Network type is guarded by the same permission check as the data network type.
                getNetworkTypeName(androidServices.telephonyManager.networkType)
            }, false) { errorResponse ->
                addError(errorResponse)
            } ?: "unknown"

        val phoneType = phoneTypeName()
        // SIM cards are read after the cell data, and the slot count is recomputed from the
        // phone-type property independently of how many records the list holds.
        val simCards: List<SimCardInfoData> = getSimCards()
        val simSlotCount: Int = getSimSlotCount()

        // Cell fields are null when the API level is too low, permission is missing, or no cell of
        // that technology is listed.
        return CellInfoData(
            call,
            cellInfoCdma,
            cellInformationGsm,
            cellInformationLte,
            cellInfoWcdma,
            activity,
            dataNetworkType,
            state,
            nai,
            countryIso,
            networkOperator,
            networkType,
            phoneType,
            simCards,
            simSlotCount
        )
    }

    /**
     * Is current sim card in roaming mode bases on system property.
     *
     * @return Determines if current sim card is in roaming mode.
     */
    private fun isRoaming(slotIndex: Int) = getPropertyItem("gsm.operator.isroaming", slotIndex) == "true"

    /**
     * International Mobile Equipment Identity (IMEI) or Mobile Equipment Identity (MEID)
     * based on the slot index and phone type.
     * The automat require [android.Manifest.permission.READ_PHONE_STATE]
     *
     * @param slotIndex Index of a sim card.
     * @param phoneType Specific phone type required: "gsm" or "cdma".
     * @return IMEI if 'gsm' phone type is asked or MEID if 'cdma' is asked and it matches
     * the phone type of the device, otherwise it returns "unknown" value.
     */
    private fun getImeiOrMeid(slotIndex: Int, phoneType: String): String {
        // On API 26 and later this method always returns "unknown" without asking the telephony
        // manager.
        if (!AppLog.isApi26OrLater()) {
            (ServiceLocator.permissionChecker())?.run {
                return withPhoneState("unknown", {
                    try {
                        // The identifier is only queried when the device phone type matches the
                        // requested kind, so a GSM device reports an IMEI and "unknown" for MEID,
                        // and a CDMA device the reverse.
                        if (phoneTypeName() != phoneType) "unknown"
                        else {
                            val androidServices = ServiceLocator.getServices() as AndroidServices
                            var result: String? = "unknown"
                            // Below API 23 the result stays "unknown".
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                result = when (phoneType) {
                                    "gsm" -> androidServices.telephonyManager.getDeviceId(slotIndex)
                                    "cdma" -> androidServices.telephonyManager.getDeviceId(slotIndex)
                                    else -> "unknown"
                                }
                            }
                            // A null identifier from the telephony manager is reported as
                            // "unknown".
                            result ?: "unknown"
                        }
                    } catch (throwable: Throwable) {
                        //Try to report error and leave.
                        addError(throwable, ErrorCode.SIM_INFO_ERROR)
                        "unknown"
                    }
                }, false) { errorResponse ->
                    addError(errorResponse)
                } ?: "unknown"
            }
        }

        return "unknown"
    }

    /**
     * Item value of a comma separated system property at the given sim slot index.
     *
     * @param name Getting the item property name.
     * @param slotIndex Sim card index in the device.
     *
     * @return The item value from the property or "unknown" if it cannot be read.
     */
    private fun getPropertyItem(name: String, slotIndex: Int): String {
        return try {
            getSystemProperty(name)?.split(",")?.run {
                // An index past the end of the split list throws here; the catch below turns that
                // into "unknown" and also reports it as a SIM_INFO_ERROR, so a short property is
                // reported rather than silently defaulted.
                this[slotIndex]
            } ?: "unknown"
        } catch (throwable: Throwable) {
            //Try to log and leave any exception thrown.
            if (AppLog.isEnabled()) {
                val tag = AppLog.tagOf(this)
                "Cannot read gsm system property $name."
                    .chunked(4000).forEach { Log.e(tag, it, throwable) }
            }
            addError(throwable, ErrorCode.SIM_INFO_ERROR)
            "unknown"
        }
    }

    /**
     * System property value based on its name.
     *
     * @param name Name of system property to get.
     * @return The value of the system property according its name. If property name is not found,
     * the result is null.
     */
    private fun getSystemProperty(name: String) =
        try {
            // Runs the shell getprop command and reads only its first line; a property that is not
            // set prints an empty line, so callers can receive an empty string rather than null.
            val p = Runtime.getRuntime().exec("getprop $name")
            p.inputStream.bufferedReader().use {
                it.readLine()
            }
        } catch (throwable: Throwable) {
            //Try to log and leave any exception thrown.
            if (AppLog.isEnabled()) {
                val tag = AppLog.tagOf(this)
                "Cannot read system property $name."
                    .chunked(4000).forEach { Log.e(tag, it, throwable) }
            }
            addError(throwable, ErrorCode.SYSTEM_PROPERTY_ERROR)
            // A failure to start the process or read its output gives null, which callers treat
            // like an absent property.
            null
        }

    /**
     * It maps/transfer integer network type to string.
     *
     * @param networkType The network type as integer value.
     * @return may be one of "unknown", "gprs", "edge", "umts",
     * "cdma", "evdo_0", "evdo_a", "1xrtt", "hsdpa", "hsupa", "hspa", "iden",
     * "evdo_b", "lte", "ehrpd", "hspap".
     */
    fun getNetworkTypeName(networkType: Int) =
        when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS -> "gprs"
            TelephonyManager.NETWORK_TYPE_EDGE -> "edge"
            TelephonyManager.NETWORK_TYPE_UMTS -> "umts"
            TelephonyManager.NETWORK_TYPE_CDMA -> "cdma"
            TelephonyManager.NETWORK_TYPE_EVDO_0 -> "evdo_0"
            TelephonyManager.NETWORK_TYPE_EVDO_A -> "evdo_a"
            TelephonyManager.NETWORK_TYPE_1xRTT -> "1xrtt"
            TelephonyManager.NETWORK_TYPE_HSDPA -> "hsdpa"
            TelephonyManager.NETWORK_TYPE_HSUPA -> "hsupa"
            TelephonyManager.NETWORK_TYPE_HSPA -> "hspa"
            TelephonyManager.NETWORK_TYPE_IDEN -> "iden"
            TelephonyManager.NETWORK_TYPE_EVDO_B -> "evdo_b"
            TelephonyManager.NETWORK_TYPE_LTE -> "lte"
            TelephonyManager.NETWORK_TYPE_EHRPD -> "ehrpd"
            TelephonyManager.NETWORK_TYPE_HSPAP -> "hspap"
            else -> "unknown"
        }

}
