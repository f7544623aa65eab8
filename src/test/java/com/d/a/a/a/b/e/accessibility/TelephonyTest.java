/*
 * Tests the telephony collector, including its permission handling, and the network info provider
 * and connectivity monitor. setUp fills the shadow TelephonyManager with call state, voice and
 * data network types, operator, one LTE cell and one active SIM. Each test then grants only the
 * permissions it needs, so the same state shows both the full result and the denied result. The
 * network test also follows a connectivity broadcast into the SDK's monitor, fetched through
 * ServiceLocator.
 */
package com.d.a.a.a.b.e.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.d.a.a.a.b.message.ErrorCode;
import com.d.a.a.a.b.message.ErrorResponse;
import com.d.a.a.a.task.ConnectivityMonitor;
import com.google.gson.Gson;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

import kotlin.Pair;

/** Telephony and cell info; network type. */
@RunWith(RobolectricTestRunner.class)
public class TelephonyTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ServiceLocator.initialize(app);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Voice and data types differ on purpose (LTE vs HSPA), so the test can tell which getter
        // each field comes from.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
        shadowOf(telephony).setNetworkOperator("23001");
        // One LTE cell with MCC "230", MNC "01", CI 77 and TAC 5. The string MCC is expected back
        // as the integer 230.
        shadowOf(telephony).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setMcc("230").setMnc("01").setCi(77).setTac(5).build()).build()));
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("Sim Carrier")
                        .setDisplayName("My SIM").setCountryIso("cz").setMcc("230").setMnc("01").buildSubscriptionInfo());
    }

    @Test
    public void cellInfoReadsTelephonyCellsAndSimCards() {
        // Both permissions are granted so that state, cells and SIMs are all readable. Without
        // them the next test shows every value falling back.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        TelephonyInfoCollector.CellInfoData data = new TelephonyInfoCollector().scan().getFirst();
        // Platform constants come back as lowercase names: CALL_STATE_RINGING as "ringing",
        // NETWORK_TYPE_LTE as "lte".
        assertEquals("ringing", data.getCallState());
        assertEquals("lte", data.getNetworkType());
        assertEquals("hspa", data.getDataNetworkType());
        assertEquals("23001", data.getNetworkOperator());
        assertEquals(77, data.getCellInfoLte().getLteCi());
        assertEquals(230, data.getCellInfoLte().getLteMcc());
        TelephonyInfoCollector.SimCardInfoData sim = data.getSimCards().get(0);
        assertEquals("Sim Carrier", sim.getSimCarrierName());
        // The SIM's display name is reported as the operator name, and its carrier name as the
        // carrier name.
        assertEquals("My SIM", sim.getSimOperatorName());
    }

    @Test
    public void withoutPermissionsValuesStayUnknownAndTheDenialIsReported() {
        // No permission is granted, so network type falls back to "unknown", the cell is null and
        // the SIM list is empty. The error list carries PERMISSION_NOT_GRANTED with the missing
        // permission as its message.
        Pair<TelephonyInfoCollector.CellInfoData, List<ErrorResponse>> result = new TelephonyInfoCollector().scan();
        assertEquals("unknown", result.getFirst().getNetworkType());
        assertNull(result.getFirst().getCellInfoLte());
        assertTrue(result.getFirst().getSimCards().isEmpty());
        assertTrue(result.getSecond().toString(), result.getSecond().toString().contains(
                "errorType=" + ErrorCode.PERMISSION_NOT_GRANTED.getObfuscation() + ", errorMessage=android.permission.READ_PHONE_STATE"));
    }

    @Test
    public void networkInfoReportsTheActiveNetwork() {
        // ACCESS_NETWORK_STATE is granted for reading the active network. BLUETOOTH is granted as
        // well.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertTrue(new Gson().toJson(new NetworkInfoProvider().scan().getFirst()).contains("\"isConnected\":true"));
        // With no active network at all, the provider reports isConnected false rather than
        // failing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(new Gson().toJson(new NetworkInfoProvider().scan().getFirst()).contains("\"isConnected\":false"));
        // the SDK's connectivity monitor follows the broadcasts
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // Idling delivers the broadcast. EXTRA_NO_CONNECTIVITY true must leave the monitor's
        // connected flag false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((ConnectivityMonitor) ServiceLocator.getCheckable()).getConnected().get());
    }
}
