package com.d.a.a.a.b.e.accessibility;

import com.d.a.a.a.b.message.ErrorResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Kotlin lambda that hands the ErrorResponse it receives to NetworkInfoProvider.populate and
 * returns Unit.
 */
final class ResultForwarderD extends Lambda implements Function1 {
    final NetworkInfoProvider networkInfoProvider;

    public final void forward(ErrorResponse receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        this.networkInfoProvider.populate(receiver);
    }

    @Override
    public Object invoke(Object o) {
        this.forward((ErrorResponse)o);
        return Unit.INSTANCE;
    }

    ResultForwarderD(NetworkInfoProvider nip) {
        super(1);
        this.networkInfoProvider = nip;
    }
    }
