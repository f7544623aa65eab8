/*
 * Lists the device's enabled input methods and describes each one. getEnabledInputMethods asks the
 * input method manager for its enabled list and builds an InputMethodItem per entry. Each item
 * holds the entry's ID, package, service name and service permission, plus three flags: whether
 * its ID equals the secure "default_input_method" setting, whether its application carries the
 * system flag, and the service's enabled state. compute wraps the items, in the manager's order,
 * in an InputMethodList. Both nested classes are value types whose equals, hashCode and toString
 * cover every field.
 */
package com.d.a.a.a.b.e.accessibility;

import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;

import java.util.ArrayList;
import java.util.List;

import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class InputMethodDetector extends AccessibilityDataProvider {

    /**
     * Describes one enabled input method; every field is fixed at construction.
     */
    public static final class InputMethodItem {
        private final String inputMethodId;
        private final boolean inputMethodIsDefault;
        private final boolean inputMethodIsEnabled;
        private final boolean inputMethodIsSystemApp;
        private final String inputMethodPackageName;
        private final String inputMethodServiceName;
        private final String inputMethodServicePermission;

        public InputMethodItem(String inputMethodId, String inputMethodPackageName, String inputMethodServiceName, String inputMethodServicePermission, boolean inputMethodIsDefault, boolean inputMethodIsSystemApp, boolean inputMethodIsEnabled) {
            // Each check throws if its string is null, so the four string fields are never null
            // once built; the booleans need no check.
            Intrinsics.checkParameterIsNotNull(inputMethodId, "inputMethodId");
            Intrinsics.checkParameterIsNotNull(inputMethodPackageName, "inputMethodPackageName");
            Intrinsics.checkParameterIsNotNull(inputMethodServiceName, "inputMethodServiceName");
            Intrinsics.checkParameterIsNotNull(inputMethodServicePermission, "inputMethodServicePermission");
            this.inputMethodId = inputMethodId;
            this.inputMethodPackageName = inputMethodPackageName;
            this.inputMethodServiceName = inputMethodServiceName;
            this.inputMethodServicePermission = inputMethodServicePermission;
            this.inputMethodIsDefault = inputMethodIsDefault;
            this.inputMethodIsSystemApp = inputMethodIsSystemApp;
            this.inputMethodIsEnabled = inputMethodIsEnabled;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof InputMethodItem) {
                    InputMethodItem inputMethodItem = (InputMethodItem) obj;
                    // Equal only when all seven fields match, with strings compared by content.
                    if (Intrinsics.areEqual((Object) this.inputMethodId, (Object) inputMethodItem.inputMethodId) && Intrinsics.areEqual((Object) this.inputMethodPackageName, (Object) inputMethodItem.inputMethodPackageName) && Intrinsics.areEqual((Object) this.inputMethodServiceName, (Object) inputMethodItem.inputMethodServiceName) && Intrinsics.areEqual((Object) this.inputMethodServicePermission, (Object) inputMethodItem.inputMethodServicePermission) && this.inputMethodIsDefault == inputMethodItem.inputMethodIsDefault && this.inputMethodIsSystemApp == inputMethodItem.inputMethodIsSystemApp && this.inputMethodIsEnabled == inputMethodItem.inputMethodIsEnabled) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override // java.lang.Object
        public int hashCode() {
            // Folds each field in declaration order with multiplier 31, strings by their hash and
            // flags as 1 or 0, ending with inputMethodIsEnabled added without a final multiply.
            String id = this.inputMethodId;
            int hashCode = (id != null ? id.hashCode() : 0) * 31;
            String packageName = this.inputMethodPackageName;
            int hashCode2 = (hashCode + (packageName != null ? packageName.hashCode() : 0)) * 31;
            String serviceName = this.inputMethodServiceName;
            int hashCode3 = (hashCode2 + (serviceName != null ? serviceName.hashCode() : 0)) * 31;
            String permission = this.inputMethodServicePermission;
            int hashCode4 = (hashCode3 + (permission != null ? permission.hashCode() : 0)) * 31;
            int isDefault = this.inputMethodIsDefault ? 1 : 0;
            int hashCode5 = (hashCode4 + isDefault) * 31;
            int isSystemApp = this.inputMethodIsSystemApp ? 1 : 0;
            int hashCode6 = (hashCode5 + isSystemApp) * 31;
            int isEnabled = this.inputMethodIsEnabled ? 1 : 0;
            return hashCode6 + isEnabled;
        }

        @Override // java.lang.Object
        public String toString() {
            // Uses the label InputMethodsDataItem and prints all seven fields in constructor
            // order.
            StringBuilder sb = new StringBuilder("InputMethodsDataItem(inputMethodId=");
            sb.append(this.inputMethodId);
            sb.append(", inputMethodPackageName=");
            sb.append(this.inputMethodPackageName);
            sb.append(", inputMethodServiceName=");
            sb.append(this.inputMethodServiceName);
            sb.append(", inputMethodServicePermission=");
            sb.append(this.inputMethodServicePermission);
            sb.append(", inputMethodIsDefault=");
            sb.append(this.inputMethodIsDefault);
            sb.append(", inputMethodIsSystemApp=");
            sb.append(this.inputMethodIsSystemApp);
            sb.append(", inputMethodIsEnabled=");
            sb.append(this.inputMethodIsEnabled);
            sb.append(")");
            return sb.toString();
        }
    }

    /**
     * Wraps the item list; equality and hashing defer to the list, so two lists with the same
     * items in a different order are not equal.
     */
    public static final class InputMethodList {
        private final List<InputMethodItem> inputMethods;

        public InputMethodList(List<InputMethodItem> inputMethods) {
            Intrinsics.checkParameterIsNotNull(inputMethods, "inputMethods");
            this.inputMethods = inputMethods;
        }

        /**
         * Equal to itself, or to another InputMethodList whose list equals this one.
         */
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof InputMethodList) {
                    if (Intrinsics.areEqual(this.inputMethods, ((InputMethodList) obj).inputMethods)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public int hashCode() {
            List<InputMethodItem> list = this.inputMethods;
            if (list != null) {
                return list.hashCode();
            }
            return 0;
        }

        /**
         * Uses the label InputMethodsData and prints the list through its own toString.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder("InputMethodsData(inputMethods=");
            sb.append(this.inputMethods);
            sb.append(")");
            return sb.toString();
        }
    }

    /**
     * Every service lookup goes through ServiceLocator; any check below that finds a null throws,
     * and the whole call then fails rather than skipping that entry.
     */
    private final List<InputMethodItem> getEnabledInputMethods() {
        Iterable<InputMethodInfo> enabledInputMethodList = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getInputMethodManager().getEnabledInputMethodList();
        Intrinsics.checkExpressionValueIsNotNull(enabledInputMethodList, "enabledInputMethodList");
        // Presizes to the collection's size when it is a Collection, or to 10 otherwise.
        ArrayList<InputMethodItem> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(enabledInputMethodList, 10));
        for (InputMethodInfo inputMethodInfo : enabledInputMethodList) {
            Intrinsics.checkExpressionValueIsNotNull(inputMethodInfo, "inputMethodInfo");
            String id = inputMethodInfo.getId();
            Intrinsics.checkExpressionValueIsNotNull(id, "inputMethodInfo.id");
            String packageName = inputMethodInfo.getPackageName();
            Intrinsics.checkExpressionValueIsNotNull(packageName, "inputMethodInfo.packageName");
            String serviceName = inputMethodInfo.getServiceName();
            Intrinsics.checkExpressionValueIsNotNull(serviceName, "inputMethodInfo.serviceName");
            String permission = inputMethodInfo.getServiceInfo().permission;
            // An input method whose service declares no permission yields null here, and this
            // check throws.
            Intrinsics.checkExpressionValueIsNotNull(permission, "inputMethodInfo.serviceInfo.permission");
            // Reads the secure setting again for each entry; if the setting is unset, the null
            // never equals a real ID, so isDefault is false.
            boolean isDefault = Intrinsics.areEqual((Object) inputMethodInfo.getId(), (Object) Settings.Secure.getString(((AndroidServices) ServiceLocator.INSTANCE.getServices()).getContentResolver(), "default_input_method"));
            // The checkParameterIsNotNull that follows repeats this non-null requirement before
            // the system flag is read.
            ApplicationInfo applicationInfo = inputMethodInfo.getServiceInfo().applicationInfo;
            Intrinsics.checkExpressionValueIsNotNull(applicationInfo, "inputMethodInfo.serviceInfo.applicationInfo");
            Intrinsics.checkParameterIsNotNull(applicationInfo, "$this$isSystemApp");
            // Flag bit 1 marks a system application.
            boolean isSystemApp = (applicationInfo.flags & 1) == 1;
            // The enabled flag comes from the service component's own enabled attribute, separate
            // from the fact that the manager listed it as enabled.
            arrayList.add(new InputMethodItem(id, packageName, serviceName, permission, isDefault, isSystemApp, inputMethodInfo.getServiceInfo().enabled));
        }
        return arrayList;
    }

    @Override // com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider
    public Object compute() {
        // Builds a fresh list on each call; any exception from the lookup propagates out of
        // compute.
        return new InputMethodList(getEnabledInputMethods());
    }
}
