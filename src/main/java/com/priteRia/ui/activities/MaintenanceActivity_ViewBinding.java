/*
 * Binds and clears MaintenanceActivity's title and description text views. Both must exist in the
 * source view, or binding fails.
 */
package com.priteRia.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priteRia.R;

public class MaintenanceActivity_ViewBinding implements Unbinder {
	private MaintenanceActivity target;

	public MaintenanceActivity_ViewBinding(MaintenanceActivity target, View source) {
		this.target = target;

		target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView,
				"field 'titleTextView'", TextView.class);
		target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView,
				"field 'descriptionTextView'", TextView.class);
	}

	@Override
	public void unbind() {
		MaintenanceActivity target = this.target;
		// After the first unbind nulls target, a second call fails here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.titleTextView = null;
		target.descriptionTextView = null;
	}
}
