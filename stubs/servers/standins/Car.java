/*
 * Stand-in for the car's CAN-BT adapter (test code, not part of the app). The car is a device, so
 * it is not rebuilt: this plain stand-in lets the app's BluetoothService talk to a car under
 * Robolectric. Parked beside the phone (park), it switches the phone's Bluetooth on and, each time
 * the phone listens on the serial-port service record (PhoneBluetooth notes it), connects through
 * ShadowBluetoothServerSocket.deviceConnected and feeds and reads the socket's streams. It speaks
 * the link as the app reads it: frames 0x7E | length(2) | command | data | CRC-16/XMODEM(2) | 0x7E;
 * its time request 0x00 with its CAN-BT serial, sent each second until the phone answers 0x10;
 * answers to the phone's 0x30, 0x31 and 0x32 (0x20, 0x21, 0x22) from its own state; and the
 * uploads 0x40 (ACC-OFF), 0x41 (trips), 0x80 (warning), 0x81 (diagnostics) and 0x82 (battery),
 * whose acks it hands back. What it sends, but for 0x00, is AES-128/ECB under the ApplicationKey
 * the TSC stand-in holds for its serial (standins.xml); what it does not set itself is its
 * vehicle's report there. The single-record uploads carry tag 0, so the phone's check, which reads the tag and the
 * length's high byte as one number, passes for records under 256 bytes.
 */
package standins;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

public final class Car {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Charge information: the report's leaf, its offset and size in the 0x21 reply, its 8-byte slot
     * (right-aligned) in the 184-byte charge block of an ACC-OFF upload, and whether it is bits.
     */
    private static final Object[][] CHARGE_INFO = {
        {"PlugInChargeRemainingTime", 131, 4, 2, false}, {"PlugInEVRange", 135, 1, 3, false},
        {"PlugInInformationDisplayData", 136, 2, 4, true}, {"LongLifeMode", 138, 1, 0, true},
        {"SOCforDisplay", 139, 1, 1, false}, {"ACPowerSupplyStatus", 140, 1, 5, true},
        {"PlugConnectionStatus", 141, 1, 6, true}, {"TimerSettingStatus", 142, 1, 7, true},
    };

    public final String serial;
    /**
     * The car's own values by the report's leaf names, and vehicleSpeed for the real-time frame;
     * a leaf not set here is its vehicle's in standins.xml.
     */
    public final Map<String, String> state = new ConcurrentHashMap<>();
    private final PhoneBluetooth phone;
    private final BluetoothDevice device;
    private final BlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> acks = new LinkedBlockingQueue<>();
    private final List<Long> trips = new ArrayList<>();
    private final int[] historyNo = new int[3];
    private final Thread driver;
    private volatile boolean parked = true;
    private volatile boolean dropping;
    /** The phone answered this link's time request. */
    private volatile boolean known;
    /** The adapter sends its time requests in two writes, the first ending after the first length byte. */
    public volatile boolean splitTimeRequest;
    private volatile int ackedTrip;
    private byte[] reply;
    private long replyAt;

    private Car(String serial, PhoneBluetooth phone, BluetoothDevice device) {
        this.serial = serial;
        this.phone = phone;
        this.device = device;
        state.put("vehicleSpeed", "0");
        driver = new Thread(this::drive, "car " + serial);
        driver.setDaemon(true);
    }

    /** Parks the car by the phone: the phone's Bluetooth is on and the car connects when it listens. */
    public static Car park(String serial) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Object shadow = Shadow.extract(adapter);
        if (!(shadow instanceof PhoneBluetooth)) {
            throw new IllegalStateException("register standins.PhoneBluetooth in robolectric.properties");
        }
        ((PhoneBluetooth) shadow).setEnabled(true);
        Car car = new Car(serial, (PhoneBluetooth) shadow, adapter.getRemoteDevice("00:1B:DC:0C:4E:27"));
        car.driver.start();
        return car;
    }

    /** The car drives off: the link ends and the car connects no more. */
    public void leave() throws InterruptedException {
        parked = false;
        driver.interrupt();
        driver.join(5000);
    }

    /** The phone has answered this link's time request, so it is no longer busy with it. */
    public boolean answered() {
        return known;
    }

    /** The link is lost; the car connects again when the phone listens again. */
    public void drop() {
        dropping = true;
    }

    /**
     * Sends an upload (0x40, 0x41, 0x80, 0x81 or 0x82) once the phone has answered the time
     * request, and returns the ack's data (80 0001 result, request number, 0002 sequence number),
     * or null when none comes within 10 s. An ACC-OFF ends a trip; ACC-OFF and trip uploads carry
     * the trips after the last one acked.
     */
    public synchronized byte[] upload(int command) throws InterruptedException {
        ByteBuffer data = ByteBuffer.allocate(1024);
        data.put((byte) 1).putShort((short) serial.length()).put(serial.getBytes(StandardCharsets.US_ASCII)).put((byte) 0);
        if (command == 0x40) {
            trips.add(System.currentTimeMillis() / 1000);
            data.put((byte) 16).putShort((short) 15).put(new byte[7]).put(number("OdometerInformation", 8));
            data.put((byte) 17).putShort((short) 184).put(chargeBlock());
            byte[] trips = tripEntries();
            data.put((byte) 18).putShort((short) trips.length).put(trips);
        } else if (command == 0x41) {
            trips.add(System.currentTimeMillis() / 1000);
            byte[] trips = tripEntries();
            data.putShort((short) trips.length).put(trips);
        } else {
            int no = ++historyNo[command - 0x80];
            data.put((byte) 0).putShort((short) 10).putShort((short) no).putLong(System.currentTimeMillis() / 1000);
        }
        byte[] frame = encrypted(command, Arrays.copyOf(data.array(), data.position()));
        if (frame == null) {
            return null;
        }
        acks.clear();
        outgoing.add(frame);
        return acks.poll(10, TimeUnit.SECONDS);
    }

    private void drive() {
        BluetoothServerSocket used = null;
        try {
            while (parked) {
                BluetoothServerSocket server = phone.awaitListening(SERIAL_PORT, used, 100);
                if (server != null) {
                    used = server;
                    // One thread a link: when it ends, the phone's reads and writes on it fail.
                    Thread link = new Thread(() -> link(server), "car link " + serial);
                    link.start();
                    link.join();
                }
            }
        } catch (InterruptedException e) {
            // left
        }
    }

    private void link(BluetoothServerSocket server) {
        BluetoothSocket socket = shadowOf(server).deviceConnected(device);
        ShadowBluetoothSocket ends = shadowOf(socket);
        OutputStream out = ends.getInputStreamFeeder();
        InputStream in = ends.getOutputStreamSink();
        byte[] received = new byte[0];
        boolean accepted = false;
        long nextTimeRequest = 0;
        long quietFrom = 0;
        known = false;
        dropping = false;
        outgoing.clear();
        reply = null;
        try {
            while (parked && !dropping && !(accepted && !socket.isConnected())) {
                accepted |= socket.isConnected();
                if (in.available() > 0) {
                    byte[] chunk = new byte[in.available()];
                    int n = in.read(chunk);
                    received = concat(received, Arrays.copyOf(chunk, n));
                    for (int end; (end = frameEnd(received)) != 0; received = Arrays.copyOfRange(received, Math.abs(end), received.length)) {
                        if (end > 0) {
                            known |= answer(received[3] & 0xFF, Arrays.copyOfRange(received, 4, end - 3));
                            quietFrom = System.currentTimeMillis() + 50;
                        }
                    }
                }
                long now = System.currentTimeMillis();
                if (accepted && !known && now >= nextTimeRequest) {
                    ByteBuffer id = ByteBuffer.allocate(3 + serial.length());
                    id.put((byte) 1).putShort((short) serial.length()).put(serial.getBytes(StandardCharsets.US_ASCII));
                    byte[] request = frame(0x00, id.array());
                    if (splitTimeRequest) {
                        send(out, Arrays.copyOf(request, 2));
                        Thread.sleep(50);
                        request = Arrays.copyOfRange(request, 2, request.length);
                    }
                    send(out, request);
                    nextTimeRequest = now + 1000;
                }
                // The adapter answers a moment after the request, as over the air.
                if (reply != null && now >= replyAt) {
                    send(out, reply);
                    reply = null;
                }
                // Uploads go once the phone knows the car, a moment after the phone last spoke.
                byte[] next = known && now >= quietFrom ? outgoing.poll() : null;
                if (next != null) {
                    send(out, next);
                }
                Thread.sleep(10);
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
    }

    /** Writes a frame; the flush wakes the phone's read at once. */
    private static void send(OutputStream out, byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
    }

    /** Handles a frame from the phone; true for the time answer 0x10. */
    private boolean answer(int command, byte[] data) {
        switch (command) {
        case 0x10:
            return true;
        case 0x30:
        case 0x31:
        case 0x32:
            reply = encrypted(command - 0x10, command == 0x31 ? vehicleInfo1() : command == 0x32 ? realData() : header(18));
            replyAt = System.currentTimeMillis() + 50;
            break;
        case 0x50:
        case 0x51:
        case 0x90:
        case 0x91:
        case 0x92:
            if (data.length >= 9 && data[3] == 0 && data[4] == (byte) 0x81) {
                ackedTrip = ((data[7] & 0xFF) << 8) | (data[8] & 0xFF);
            }
            acks.add(data);
            break;
        default:
            break;
        }
        return false;
    }

    /** Tag, ID length, ID, then absent values (FF). */
    private byte[] header(int length) {
        byte[] data = new byte[length];
        Arrays.fill(data, (byte) 0xFF);
        ByteBuffer.wrap(data).put((byte) 1).putShort((short) serial.length()).put(serial.getBytes(StandardCharsets.US_ASCII));
        return data;
    }

    /** Vehicle Info 1: the charge information at the offsets the phone reads. */
    private byte[] vehicleInfo1() {
        byte[] data = header(152);
        for (Object[] info : CHARGE_INFO) {
            byte[] value = value((String) info[0], (Integer) info[2], (Boolean) info[4]);
            System.arraycopy(value, 0, data, (Integer) info[1], value.length);
        }
        return data;
    }

    /** The 23 eight-byte slots of an ACC-OFF's charge information; slots 8 to 22 are absent. */
    private byte[] chargeBlock() {
        byte[] block = new byte[184];
        Arrays.fill(block, 64, 184, (byte) 0xFF);
        for (Object[] info : CHARGE_INFO) {
            int slot = (Integer) info[3] * 8;
            if (text((String) info[0]) != null) {
                byte[] value = value((String) info[0], (Integer) info[2], (Boolean) info[4]);
                System.arraycopy(value, 0, block, slot + 8 - value.length, value.length);
            } else {
                Arrays.fill(block, slot, slot + 8, (byte) 0xFF);
            }
        }
        return block;
    }

    /** Vehicle Info 2: the 44-byte real-time frame; vehicle speed at 2-5, the rest 0. */
    private byte[] realData() {
        byte[] data = new byte[44];
        System.arraycopy(number("vehicleSpeed", 4), 0, data, 2, 4);
        return data;
    }

    /** The trips after the last one acked: trip number(2), length(2), its end time(8). */
    private byte[] tripEntries() {
        ByteBuffer entries = ByteBuffer.allocate(12 * trips.size());
        for (int no = ackedTrip + 1; no <= trips.size(); no++) {
            entries.putShort((short) no).putShort((short) 8).putLong(trips.get(no - 1));
        }
        return Arrays.copyOf(entries.array(), entries.position());
    }

    /** A state value in size bytes: bits ("0010") or a number; all FF when the car has none. */
    private byte[] value(String leaf, int size, boolean bits) {
        String text = text(leaf);
        if (!bits || text == null) {
            return number(leaf, size);
        }
        return Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(Long.parseLong(text, 2)).array(), 8 - size, 8);
    }

    /** A state value as a big-endian number of size bytes, all FF when the car has none. */
    private byte[] number(String leaf, int size) {
        String text = text(leaf);
        byte[] bytes = new byte[size];
        if (text == null) {
            Arrays.fill(bytes, (byte) 0xFF);
            return bytes;
        }
        byte[] all = ByteBuffer.allocate(8).putLong(Math.round(Double.parseDouble(text))).array();
        return Arrays.copyOfRange(all, 8 - size, 8);
    }

    /** A value of the car's state, or of its vehicle's report; null when neither has it. */
    private String text(String leaf) {
        String text = state.get(leaf);
        if (text == null) {
            synchronized (StandIns.class) {
                Data.Vehicle vehicle = vehicle();
                text = vehicle == null ? null : vehicle.reported(leaf);
            }
        }
        return text == null || text.isEmpty() ? null : text;
    }

    /** The data under the application key, padded with zeros to whole blocks; null without a key. */
    private byte[] encrypted(int command, byte[] data) {
        String key;
        synchronized (StandIns.class) {
            Data.Vehicle vehicle = vehicle();
            key = vehicle == null ? "" : vehicle.applicationKey;
        }
        if (key.isEmpty()) {
            return null;
        }
        try {
            byte[] keyBytes = new byte[16];
            for (int i = 0; i < 16; i++) {
                keyBytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return frame(command, cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Data.Vehicle vehicle() {
        if (StandIns.data != null) {
            for (Data.User user : StandIns.data.users.values()) {
                for (Data.Vehicle vehicle : user.vehicles) {
                    if (serial.equals(vehicle.canBtSerial)) {
                        return vehicle;
                    }
                }
            }
        }
        return null;
    }

    static byte[] frame(int command, byte[] data) {
        ByteBuffer frame = ByteBuffer.allocate(data.length + 7);
        frame.put((byte) 0x7E).putShort((short) (data.length + 1)).put((byte) command).put(data);
        frame.putShort(crc(frame.array(), 1, data.length + 3)).put((byte) 0x7E);
        return frame.array();
    }

    /**
     * Where the first whole frame in the bytes ends (exclusive), negative to skip that many bytes
     * that start none, 0 to wait for more.
     */
    private static int frameEnd(byte[] b) {
        int start = 0;
        while (start < b.length && b[start] != 0x7E) {
            start++;
        }
        if (start > 0) {
            return -start;
        }
        if (b.length < 7) {
            return 0;
        }
        int length = ((b[1] & 0xFF) << 8) | (b[2] & 0xFF);
        if (b.length < length + 6) {
            return 0;
        }
        short crc = (short) (((b[3 + length] & 0xFF) << 8) | (b[4 + length] & 0xFF));
        return b[5 + length] == 0x7E && crc(b, 1, length + 2) == crc ? length + 6 : -1;
    }

    private static short crc(byte[] bytes, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
