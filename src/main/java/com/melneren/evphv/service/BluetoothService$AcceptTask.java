package com.melneren.evphv.service;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.melneren.evphv.common.generic.Log;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 接続要求待ち
 */
final class BluetoothService$AcceptTask implements Cancelable {

    private final AtomicBoolean closedFlag;	//クローズ制御
    // ソケット
    private final BluetoothServerSocket serverSocket;
    final BluetoothService bluetoothService;

    /**
     * コンストラクタ
     * @param name サービス名
     * @param serviceUuid サービスUUID
     * @throws IOException
     */
    BluetoothService$AcceptTask(BluetoothService service, String name, UUID serviceUuid)
            throws IOException {
        bluetoothService = service;
        this.closedFlag = new AtomicBoolean();
        // ServiceRecord用のSocket
        BluetoothServerSocket tmp;
        try {
            if (Build.VERSION.SDK_INT >= 10) {
                Log.d("CarViewer", "Socket is Insecure");
                tmp = bluetoothService.btAdapter.listenUsingInsecureRfcommWithServiceRecord(name, serviceUuid);
            } else {
                Log.d("CarViewer", "Socket is Secure");
                tmp = bluetoothService.btAdapter.listenUsingRfcommWithServiceRecord(name, serviceUuid);
            }
            Log.d("CarViewer", "bluetooth listen.");
        } catch (IOException e) {
            Log.e("CarViewer", "listen failed.", e);
            throw e;
        }
        serverSocket = tmp;
    }

    void accepted(BluetoothSocket socket) {
        bluetoothService.lock.lock();
        try {
            bluetoothService.dumpMessage("accepted");
            Log.d("CarViewer", "accepted.");
            ConnectedTask task = new ConnectedTask(bluetoothService, socket);
            // ConnectedTaskをCancellingTask経由で実行
            CancellingTask cancellingTask = new CancellingTask(bluetoothService.exec, task);
            bluetoothService.exec.execute(cancellingTask);
            // 接続中タスクとして保持
            bluetoothService.connectedTask = task;
        } finally {
            bluetoothService.lock.unlock();
        }
    }

    @Override
    public void cancel() {
        if (closedFlag.getAndSet(true)) {
            return;
        }
        bluetoothService.lock.lock();
        try {
            bluetoothService.acceptTask = null;
        } finally {
            bluetoothService.lock.unlock();
        }
        try {
            serverSocket.close();
            Log.d("CarViewer", "AcceptTask.cancel()");
        } catch (IOException e) {
            Log.e("CarViewer", "close failed.", e);
        }
    }

    @Override
    public void run() {
        BluetoothSocket socket;
        for (;;) {
            if (closedFlag.get()) {
                break;
            }
            try {
                socket = serverSocket.accept();
                Log.d("CarViewer", "accept.");
            } catch (IOException e) {
                cancel();
                Log.e("CarViewer", "accept failed.", e);
                break;
            }
            if (socket != null) {
                accepted(socket);
                cancel();
                break;
            }
            // 追加の待ちを行わずに、直ちにAcceptを再開する。
        }
    }
}
