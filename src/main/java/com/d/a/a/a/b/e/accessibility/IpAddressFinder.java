package com.d.a.a.a.b.e.accessibility;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IpAddressFinder extends Lambda<String> implements Function0<String> {
    public static final IpAddressFinder INSTANCE = new IpAddressFinder();

    /**
     * Collects at most one non-loopback address per interface, taking the first in enumeration
     * order. It then returns the first address collected, or "unknown" when there are none.
     */
    @Override
    public final String invoke() {
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            Intrinsics.checkExpressionValueIsNotNull(interfaces, "NetworkInterface.getNetworkInterfaces()");
            Iterable items = Collections.list(interfaces);
            Intrinsics.checkExpressionValueIsNotNull(items, "java.util.Collections.list(this)");
            List list = new ArrayList();
            Iterator interfaceIterator = items.iterator();

            while(interfaceIterator.hasNext()) {
                NetworkInterface netInterface = (NetworkInterface)interfaceIterator.next();
                Intrinsics.checkExpressionValueIsNotNull(netInterface, "netInterface");
                Enumeration inetAddresses = netInterface.getInetAddresses();
                Intrinsics.checkExpressionValueIsNotNull(inetAddresses, "netInterface.inetAddresses");
                items = Collections.list(inetAddresses);
                Intrinsics.checkExpressionValueIsNotNull(items, "java.util.Collections.list(this)");
                Collection nonLoopback = new ArrayList();
                Iterator addressIterator = items.iterator();

                while(addressIterator.hasNext()) {
                    Object element = addressIterator.next();
                    InetAddress it = (InetAddress)element;
                    Intrinsics.checkExpressionValueIsNotNull(it, "inetAddress");
                    // Loopback addresses are filtered out, so a device with only loopback
                    // interfaces yields "unknown".
                    if(!it.isLoopbackAddress()) {
                        nonLoopback.add(element);
                    }
                }

                Iterable filtered = (Iterable)nonLoopback;
                Collection hostAddresses = new ArrayList(CollectionsKt.collectionSizeOrDefault(filtered, 10));
                Iterator filteredIterator = filtered.iterator();

                while(filteredIterator.hasNext()) {
                    InetAddress inetAddress = (InetAddress)filteredIterator.next();
                    Intrinsics.checkExpressionValueIsNotNull(inetAddress, "inetAddress");
                    String hostAddress = inetAddress.getHostAddress();
                    hostAddresses.add(hostAddress);
                }

                filtered = (Iterable)hostAddresses;
                // An interface whose addresses are all loopback contributes nothing to the list.
                String firstHost = (String)CollectionsKt.firstOrNull((List)filtered);
                if(firstHost != null) {
                    list.add(firstHost);
                }
            }

            Object firstAddress;
            if(CollectionsKt.getLastIndex((List)list) >= 0) {
                firstAddress = list.get(0);
            } else {
                firstAddress = "unknown";
            }

            return (String)firstAddress;
        } catch (Throwable error) {
            // A SocketException from getNetworkInterfaces is rethrown unchanged, even though
            // invoke declares no checked exceptions.
            throw sneakyThrow(error);
        }
    }

    IpAddressFinder() {
        super(0);
    }

    // Rethrows checked exceptions such as SocketException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    }
