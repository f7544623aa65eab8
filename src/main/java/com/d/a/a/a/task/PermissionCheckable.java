/*
 * Declares permission-gated calls that return a block's value or a default, plus static helpers
 * that fill in default arguments. Each helper clears the report flag and/or supplies a do-nothing
 * error callback according to bits in a mask. It then forwards to the matching method of the
 * instance, which it casts to PermissionGuard. The error callbacks take an ErrorResponse, reject
 * null and otherwise do nothing.
 */
package com.d.a.a.a.task;

import com.d.a.a.a.b.message.ErrorResponse;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Each method takes a default value, a block producing the result, a report flag and an error
 * callback that receives an ErrorResponse; withPermissions also takes the permission list first.
 */
public interface PermissionCheckable {

    <T> T withFineLocation(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock);

    <T> T withNetworkState(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock);

    <T> T withBluetooth(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock);

    <T> T withInternet(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock);

    <T> T withStorageRead(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock);

    <T> T withPhoneState(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock);

    <T> T withCoarseLocation(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock);

    <T> T withPermissions(List<String> permissions, T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock);

    /**
     * Stateless holder for the default-argument helpers and the shared no-op callbacks they
     * substitute.
     */
    final class PermissionChecksKt {

        /**
         * Default error callback for the list-based permission check.
         */
        static final class PermissionsNoOp extends Lambda<Unit> implements Function1<ErrorResponse, Unit> {
            /**
             * One shared instance; the callback keeps no state, so every caller can reuse it.
             */
            public static final PermissionsNoOp INSTANCE = new PermissionsNoOp();

            @Override
            public Unit invoke(ErrorResponse receiver) {
                // A null ErrorResponse throws here before anything else happens.
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                // Returning Unit is the callback's whole effect.
                return Unit.INSTANCE;
            }

            PermissionsNoOp() {
                // Arity 1 tells the Kotlin Lambda base class that this function takes one
                // argument.
                super(1);
            }
        }

        /**
         * Default error callback for the network-state check; it behaves the same as
         * PermissionsNoOp.
         */
        static final class NetworkStateNoOp extends Lambda<Unit> implements Function1<ErrorResponse, Unit> {
            public static final NetworkStateNoOp INSTANCE = new NetworkStateNoOp();

            @Override
            public Unit invoke(ErrorResponse receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                return Unit.INSTANCE;
            }

            NetworkStateNoOp() {
                super(1);
            }
        }

        /**
         * Default error callback for the phone-state check; it behaves the same as
         * PermissionsNoOp.
         */
        static final class ReadPhoneStateNoOp extends Lambda<Unit> implements Function1<ErrorResponse, Unit> {
            public static final ReadPhoneStateNoOp INSTANCE = new ReadPhoneStateNoOp();

            @Override
            public Unit invoke(ErrorResponse receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                return Unit.INSTANCE;
            }

            ReadPhoneStateNoOp() {
                super(1);
            }
        }

        /**
         * Default error callback for the storage-read check; it behaves the same as
         * PermissionsNoOp.
         */
        static final class ReadExternalStorageNoOp extends Lambda<Unit> implements Function1<ErrorResponse, Unit> {
            public static final ReadExternalStorageNoOp INSTANCE = new ReadExternalStorageNoOp();

            @Override
            public Unit invoke(ErrorResponse receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                return Unit.INSTANCE;
            }

            ReadExternalStorageNoOp() {
                super(1);
            }
        }

        /**
         * Default error callback for the coarse-location check; it behaves the same as
         * PermissionsNoOp.
         */
        static final class CoarseLocationNoOp extends Lambda<Unit> implements Function1<ErrorResponse, Unit> {
            public static final CoarseLocationNoOp INSTANCE = new CoarseLocationNoOp();

            @Override
            public Unit invoke(ErrorResponse receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                return Unit.INSTANCE;
            }

            CoarseLocationNoOp() {
                super(1);
            }
        }

        /**
         * Default error callback for the fine-location check; it behaves the same as
         * PermissionsNoOp.
         */
        static final class FineLocationNoOp extends Lambda<Unit> implements Function1<ErrorResponse, Unit> {
            public static final FineLocationNoOp INSTANCE = new FineLocationNoOp();

            @Override
            public Unit invoke(ErrorResponse receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                return Unit.INSTANCE;
            }

            FineLocationNoOp() {
                super(1);
            }
        }

        /**
         * Default error callback for the Bluetooth check; it behaves the same as PermissionsNoOp.
         */
        static final class BluetoothNoOp extends Lambda<Unit> implements Function1<ErrorResponse, Unit> {
            public static final BluetoothNoOp INSTANCE = new BluetoothNoOp();

            @Override
            public Unit invoke(ErrorResponse receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                return Unit.INSTANCE;
            }

            BluetoothNoOp() {
                super(1);
            }
        }

        /**
         * Default error callback for the internet check; it behaves the same as PermissionsNoOp.
         */
        static final class InternetNoOp extends Lambda<Unit> implements Function1<ErrorResponse, Unit> {
            public static final InternetNoOp INSTANCE = new InternetNoOp();

            @Override
            public Unit invoke(ErrorResponse receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                return Unit.INSTANCE;
            }

            InternetNoOp() {
                super(1);
            }
        }

        /**
         * Kotlin default-argument helper. Mask bit 4 marks the report flag (the third argument) as
         * omitted, so it becomes false. Bit 8 marks the error callback (the fourth) as omitted, so
         * it becomes CoarseLocationNoOp. Example: mask 12 gives flag=false and the no-op callback,
         * while mask 0 keeps both caller values. Bits 1 and 2 cover the value and the block, which
         * have no default and pass through unchanged.
         */
        public static Object withAccessCoarseLocationPermissionCheck$default(PermissionCheckable permissionCheckable, Object value, Function0 block, boolean flag, Function1 onError, int mask, Object obj) {
            // The trailing argument must be null; a non-null value marks a super call, which this
            // path rejects with UnsupportedOperationException.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: withAccessCoarseLocationPermissionCheck");
            } else {
                if ((mask & 4) != 0) {
                    flag = false;
                }
                if ((mask & 8) != 0) {
                    onError = CoarseLocationNoOp.INSTANCE;
                }
                // The cast requires the instance to be a PermissionGuard; any other
                // PermissionCheckable implementation throws ClassCastException here.
                return ((PermissionGuard) permissionCheckable).withCoarseLocation(value, block, flag, onError);
            }
        }

        /**
         * Same mask rules as the coarse-location helper, with FineLocationNoOp as the default
         * callback, forwarding to withFineLocation.
         */
        public static Object withAccessFineLocationPermissionCheck$default(PermissionCheckable permissionCheckable, Object value, Function0 block, boolean flag, Function1 onError, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: withAccessFineLocationPermissionCheck");
            } else {
                if ((mask & 4) != 0) {
                    flag = false;
                }
                if ((mask & 8) != 0) {
                    onError = FineLocationNoOp.INSTANCE;
                }
                return ((PermissionGuard) permissionCheckable).withFineLocation(value, block, flag, onError);
            }
        }

        /**
         * Same mask rules, with ReadExternalStorageNoOp as the default callback, forwarding to
         * withStorageRead.
         */
        public static Object withReadExternalStoragePermissionCheck$default(PermissionCheckable permissionCheckable, Object value, Function0 block, boolean flag, Function1 onError, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: withReadExternalStoragePermissionCheck");
            } else {
                if ((mask & 4) != 0) {
                    flag = false;
                }
                if ((mask & 8) != 0) {
                    onError = ReadExternalStorageNoOp.INSTANCE;
                }
                return ((PermissionGuard) permissionCheckable).withStorageRead(value, block, flag, onError);
            }
        }

        /**
         * Same mask rules, with ReadPhoneStateNoOp as the default callback, forwarding to
         * withPhoneState.
         */
        public static Object withReadPhoneStatePermissionCheck$default(PermissionCheckable permissionCheckable, Object value, Function0 block, boolean flag, Function1 onError, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: withReadPhoneStatePermissionCheck");
            } else {
                if ((mask & 4) != 0) {
                    flag = false;
                }
                if ((mask & 8) != 0) {
                    onError = ReadPhoneStateNoOp.INSTANCE;
                }
                return ((PermissionGuard) permissionCheckable).withPhoneState(value, block, flag, onError);
            }
        }

        /**
         * Same mask rules, with NetworkStateNoOp as the default callback, forwarding to
         * withNetworkState.
         */
        public static Object withAccessNetworkStatePermissionCheck$default(PermissionCheckable permissionCheckable, Object value, Function0 block, boolean flag, Function1 onError, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: withAccessNetworkStatePermissionCheck");
            } else {
                if ((mask & 4) != 0) {
                    flag = false;
                }
                if ((mask & 8) != 0) {
                    onError = NetworkStateNoOp.INSTANCE;
                }
                return ((PermissionGuard) permissionCheckable).withNetworkState(value, block, flag, onError);
            }
        }

        /**
         * The permission list takes the first argument slot, so each bit moves up one place: 8
         * marks the report flag and 16 marks the error callback. Example: mask 24 yields
         * flag=false and PermissionsNoOp, while mask 8 sets only flag=false and keeps the caller's
         * callback.
         */
        public static Object withPermissionsCheck$default(PermissionCheckable permissionCheckable, List permissions, Object value, Function0 block, boolean flag, Function1 onError, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: withPermissionsCheck");
            } else {
                if ((mask & 8) != 0) {
                    flag = false;
                }
                if ((mask & 16) != 0) {
                    onError = PermissionsNoOp.INSTANCE;
                }
                return ((PermissionGuard) permissionCheckable).withPermissions(permissions, value, block, flag, onError);
            }
        }

        /**
         * Same mask rules as the other single-permission helpers, with InternetNoOp as the default
         * callback, forwarding to withInternet.
         */
        public static Object withInternetPermissionCheck$default(PermissionCheckable permissionCheckable, Object value, Function0 block, boolean flag, Function1 onError, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: withInternetPermissionCheck");
            } else {
                if ((mask & 4) != 0) {
                    flag = false;
                }
                if ((mask & 8) != 0) {
                    onError = InternetNoOp.INSTANCE;
                }
                return ((PermissionGuard) permissionCheckable).withInternet(value, block, flag, onError);
            }
        }

        /**
         * Same mask rules, with BluetoothNoOp as the default callback, forwarding to
         * withBluetooth.
         */
        public static Object withBluetoothPermissionCheck$default(PermissionCheckable permissionCheckable, Object value, Function0 block, boolean flag, Function1 onError, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: withBluetoothPermissionCheck");
            } else {
                if ((mask & 4) != 0) {
                    flag = false;
                }
                if ((mask & 8) != 0) {
                    onError = BluetoothNoOp.INSTANCE;
                }
                return ((PermissionGuard) permissionCheckable).withBluetooth(value, block, flag, onError);
            }
        }
    }
}
