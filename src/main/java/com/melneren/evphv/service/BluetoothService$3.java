package com.melneren.evphv.service;

import android.bluetooth.BluetoothAdapter;

import com.melneren.evphv.common.generic.Log;

class BluetoothService$3 implements Runnable {
  final BluetoothService bluetoothService;

  BluetoothService$3(BluetoothService service) {
      bluetoothService = service;
  }

  @Override
  public void run() {

      // Bluetoothを取得
      if (bluetoothService.btAdapter == null) {
          bluetoothService.btAdapter = BluetoothAdapter.getDefaultAdapter();
      }
      if (bluetoothService.btAdapter == null) {
          bluetoothService.dumpMessage("Bluetooth is NULL");
          Log.d("CarViewer", "onStart() Bluetooth is NULL");
          return;
      }

      if (!bluetoothService.btAdapter.isEnabled()) {
          // Bluetooth使用不可の場合は10秒後に再チャレンジ
          bluetoothService.dumpMessage("Bluetoothが使用不可です");
          Log.d("CarViewer", "onStart() Bluetoothが使用不可です");
          bluetoothService.handler.postDelayed(this, 10000);
      } else {
          // 待ち受け処理開始
          bluetoothService.startup();
          bluetoothService.dumpMessage("BluetoothService Startup!");
          Log.d("CarViewer", "onStart() BluetoothService Startup!");
      }
      return;
  }
}
