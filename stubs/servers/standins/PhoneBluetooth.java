/*
 * Part of the car stand-in (test code, not part of the app): Robolectric's shadow of the phone's
 * Bluetooth adapter that also notes the RFCOMM service the phone listens on, so that a parked Car
 * finds it as a car finds the phone's service record. Registered in
 * src/test/resources/robolectric.properties.
 */
package standins;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class PhoneBluetooth extends ShadowBluetoothAdapter {
    private BluetoothServerSocket listening;
    private UUID service;

    @Implementation
    protected BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) {
        BluetoothServerSocket socket = super.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
        synchronized (this) {
            listening = socket;
            service = uuid;
            notifyAll();
        }
        return socket;
    }

    /** The server socket the phone last listened on for this service, once it is not the one given. */
    synchronized BluetoothServerSocket awaitListening(UUID uuid, BluetoothServerSocket used, long millis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while ((listening == null || listening == used || !uuid.equals(service)) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return listening == used || !uuid.equals(service) ? null : listening;
    }
}
