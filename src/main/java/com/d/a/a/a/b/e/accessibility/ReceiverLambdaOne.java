package com.d.a.a.a.b.e.accessibility;

import com.d.a.a.a.b.message.ErrorResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Function1 wrapper that runs addError with the given ErrorResponse as receiver.
 */
final class ReceiverLambdaOne extends Lambda implements Function1 {
    final TelephonyInfoCollector telephonyInfoCollector;

    public final void apply(ErrorResponse receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        this.telephonyInfoCollector.addError(receiver);
    }

    ReceiverLambdaOne(TelephonyInfoCollector telephonyInfoCollector) {
        super(1);
        this.telephonyInfoCollector = telephonyInfoCollector;
    }

    @Override
    public Object invoke(Object obj) {
        apply((ErrorResponse) obj);
        // Returns Unit because Function1 needs a value; the result of addError is not used.
        return Unit.INSTANCE;
    }
}
