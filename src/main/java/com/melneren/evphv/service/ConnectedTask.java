/*
 * Runs one Bluetooth link to a CAN-BT device. run() reads the socket in a loop and picks out
 * frames made of a start byte, a 2-byte big-endian length, a command class, data, a 2-byte CRC and
 * a stop byte. It checks each frame, decrypts the data for some classes and hands it to
 * allocatingCommand. That method answers CAN-BT requests (the current time, or upload bodies
 * parsed into records and then put on the owner's upload queue) and passes CAN-BT answers to
 * pending relay requests on through relayHandler. Outgoing frames are built by makeSendData and
 * written by sendDataToCanBt, which is public and serializes writes on outStream. State is shared
 * with the owning BluetoothService through outer, and a socket IOException in run() leads to
 * connectionLost(), which resets that state and schedules a reconnect.
 */
package com.melneren.evphv.service;

import android.bluetooth.BluetoothSocket;

import com.melneren.evphv.common.generic.BaseRecord;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.Utils;
import com.melneren.evphv.common.record.AccOffRecord;
import com.melneren.evphv.common.record.BatteryInfoRecord;
import com.melneren.evphv.common.record.DiagRecord;
import com.melneren.evphv.common.record.TripRecordList;
import com.melneren.evphv.common.record.WarningRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * run() blocks in inStream.read, so the thread that calls it stays occupied until the socket
 * closes or fails.
 */
final class ConnectedTask implements Cancelable {
	/**
	 * START_BIT and STOP_BIT have the same byte value, so after a rejected frame the scan for a
	 * start marker can also stop on a stop marker.
	 */
	private final byte START_BIT = (byte) 0x7e;
	private final byte STOP_BIT = (byte) 0x7e;
	private final int START_BIT_LENGTH = 1;
	private final int FRAME_DATA_LENGTH_LENGTH = 2;
	/**
	 * Largest accepted frame data length (command class plus data). With the framing bytes it
	 * gives PACKET_MAX_LENGTH = 1 + 2 + 8186 + 2 + 1 = 8192, the size of both receive buffers.
	 */
	private final int FRAME_DATA_MAX_LENGTH = 8186;
	private final int CRC_LENGTH = 2;
	private final int STOP_BIT_LENGTH = 1;
	private final int PACKET_MAX_LENGTH = START_BIT_LENGTH + FRAME_DATA_LENGTH_LENGTH + FRAME_DATA_MAX_LENGTH + CRC_LENGTH
			+ STOP_BIT_LENGTH;
	private final int COMMAND_CLS_LENGTH = 1;
	/**
	 * Framing overhead around the command data: 1 + 2 + 1 + 2 + 1 = 7 bytes, the same sum
	 * makeSendData adds to the data length.
	 */
	private final int DATA_LENGTH_WITHOUT_COMMAND_DATA = START_BIT_LENGTH + FRAME_DATA_LENGTH_LENGTH + COMMAND_CLS_LENGTH + CRC_LENGTH
			+ STOP_BIT_LENGTH;
	/**
	 * Result byte placed in the upload acknowledgement built by responseUploadData.
	 */
	private final byte CANBT_RESULT_OK = 0;
	private final byte CANBT_RESULT_NG = 1;
	/**
	 * Owning service; its fields hold the state shared with other code: the connected ID, the
	 * request/response flags, the encryption key, the handlers and the upload queue.
	 */
	final BluetoothService outer;
	private final BluetoothSocket btSocket;
	private final InputStream inStream;
	private final OutputStream outStream;
	/**
	 * Mirror of the frame being parsed in run(). It is filled from index 0, so its offsets equal
	 * those in readBuffer; it is cleared on every pass and read back for the frame length and the
	 * CRC.
	 */
	private ByteBuffer receiveBuffer = null;
	/**
	 * Set once by cancel(). run() checks it before each pass, and any later cancel() returns at
	 * once.
	 */
	private final AtomicBoolean closedFlag;
	/**
	 * Set by cancelForModeSwitching() before the socket closes, so that connectionLost() skips the
	 * relay notice and retries after 1 s instead of 10 s.
	 */
	private boolean _isModeSwitching = false;

	public ConnectedTask(BluetoothService owner, BluetoothSocket socket) {
		outer = owner;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		// ソケットのInputStreamとOutputStreamのオブジェクトを取得
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		}
		catch (IOException e) {
			// On failure the matching stream field is left null, and the task is still
			// constructed.
			Log.e("CarViewer", "sockets not created", e);
		}

		btSocket = socket;
		inStream = tmpIn;
		outStream = tmpOut;

		receiveBuffer = ByteBuffer.allocate(PACKET_MAX_LENGTH);
		closedFlag = new AtomicBoolean();
	}

	/**
	 * Dispatches one checked frame by command class. Classes that isRequestFromCanBt reports as
	 * requests set isResponsingToCanBt first. The flag is then cleared either once sendDataToCanBt
	 * writes the answer or directly on the paths that decide not to answer. The upload cases map
	 * as follows: 0x40 answers with 0x50 and request number 0x81, 0x41 with 0x51 and 0x81, 0x80
	 * with 0x90 and 0x82, 0x81 with 0x91 and 0x83, 0x82 with 0x92 and 0x84. Other classes do
	 * nothing.
	 */
	private void allocatingCommand(byte commandCls, byte[] commandData) throws IOException {
		BaseRecord uploadData = null;
		byte[] sysDate = null;

		if (isRequestFromCanBt(commandCls)) {
			{
				Log.d("CarViewer", "receive request from CAN-BT. commandCls=" + commandCls);
			}
			outer.isResponsingToCanBt = true;
		}
		switch (commandCls) {
		case 0x00:
			{
				Log.d("CarViewer", "現在時刻取得要求");
			}
			sysDate = getSysDate(commandData);
			if (sysDate != null) {
				responseGetSysDate(sysDate);
			}
			else {
				{
					Log.d("CarViewer", "sysDate is null.");
				}
				// No answer goes out, so requests to the CAN-BT are free again.
				outer.isResponsingToCanBt = false;
			}
			break;

		case 0x20:
		case 0x21:
		case 0x22:
			{
				Log.d("CarViewer", "CAN-BT からの応答 " + commandCls);
			}
			responseFromCanBt(commandCls, commandData);
			break;

		case 0x40:
			{
				Log.d("CarViewer", "ACC-OFFアップロード指示");
			}
			// Parse errors, such as a BufferUnderflowException on a short body, are only logged.
			// uploadData then stays null, and responseUploadData sends nothing and clears the
			// flag.
			try {
				uploadData = uploadAccOffData(commandData);
			}
			catch (Exception e) {
				Log.e("CarViewer", "acc-off data upload. " + e.getLocalizedMessage());
			}
			responseUploadData(uploadData, (byte) 0x40, (byte) 0x50, (byte) 0x81);
			break;

		case 0x41:
			{
				Log.d("CarViewer", "トリップデータアップロード指示");
			}
			try {
				uploadData = uploadTripData(commandData);
			}
			catch (Exception e) {
				Log.e("CarViewer", "trip data upload. " + e.getLocalizedMessage());
			}
			responseUploadData(uploadData, (byte) 0x41, (byte) 0x51, (byte) 0x81);
			break;

		case (byte) 0x80:
			{
				Log.d("CarViewer", "ウォーニング履歴アップロード指示");
			}
			try {
				uploadData = uploadWarningData(commandData);
			}
			catch (Exception e) {
				Log.e("CarViewer", "warning data upload. " + e.getLocalizedMessage(), e);
			}
			responseUploadData(uploadData, (byte) 0x80, (byte) 0x90, (byte) 0x82);
			break;

		case (byte) 0x81:
			{
				Log.d("CarViewer", "ダイアグ履歴アップロード指示");
			}
			try {
				uploadData = uploadDiagData(commandData);
			}
			catch (Exception e) {
				Log.e("CarViewer", "diag data upload. " + e.getLocalizedMessage());
			}
			responseUploadData(uploadData, (byte) 0x81, (byte) 0x91, (byte) 0x83);
			break;

		case (byte) 0x82:
			{
				Log.d("CarViewer", "電池使用情報アップロード指示");
			}
			try {
				uploadData = uploadBatteryInfo(commandData);
			}
			catch (Exception e) {
				Log.e("CarViewer", "battery info upload. " + e.getLocalizedMessage());
			}
			responseUploadData(uploadData, (byte) 0x82, (byte) 0x92, (byte) 0x84);
			break;
		}
	}

	/**
	 * Classes whose data part arrives encrypted with outer.encryptionKey and goes through
	 * ServiceUtils.decrypt; the time request 0x00 is copied as plain bytes.
	 */
	private boolean beDecrypt(byte commandCls) {
		switch (commandCls) {
		case 0x20:
		case 0x21:
		case 0x22:
		case 0x40:
		case 0x41:
		case (byte) 0x80:
		case (byte) 0x81:
		case (byte) 0x82:
			return true;
		}
		return false;
	}

	/**
	 * Compares the CRC computed over packetLength bytes from startBitPossition with the value read
	 * from the frame. run() passes offset 1, so the span covers the length field, the command
	 * class and the data.
	 */
	private boolean checkCrc(byte[] receiveData, int startBitPossition, int packetLength, short dataCrc) {
		// CRC算出
		short calcCrc = ServiceUtils.calcCrcValue(receiveData, startBitPossition, packetLength);
		{
			Log.d("CarViewer", "calc CRC=" + calcCrc);
			Log.d("CarViewer", "data CRC=" + dataCrc);
		}

		return calcCrc == dataCrc;
	}

	/**
	 * Called from run() after a socket IOException. relayHandler message what=1 is sent only when
	 * no mode switch is in progress, while the reconnect runnable is posted in both cases.
	 */
	private void connectionLost(Exception e) {
		Log.d("EVPHV_SERVICE", "BluetoothService:ConnectedTask:connectionLost ---------->>>");
		Log.d("EVPHV_SERVICE", "BluetoothService:--Is Mode Switching:" + _isModeSwitching);
		// CAN-BT接続が失敗した場合、10秒後に再接続を試みる
		// どのCAN-BTが接続しているかいないか問わず、処理を継続
		// スタンドアロンモード移行時以外は、ReLay通信解除を通知
		long delayTime = 10000;
		if (_isModeSwitching == false) {
			outer.relayHandler.sendMessage(outer.relayHandler.obtainMessage(1, null));
		}
		else {
			delayTime = 1000;
		}
		// The owner's connection fields are reset and the retry is posted while holding
		// outer.lock. Code taking the same lock therefore sees either the old connection or the
		// cleared state with a retry pending.
		outer.lock.lock();

		try {
			// Clearing connectedCanBtId makes the ID match in the upload* methods fail until it is
			// set again.
			outer.connectedTask = null;
			outer.btAdapter = null;
			outer.connectedCanBtId = null;
			outer.isRequestingToCanBt = false;
			outer.isResponsingToCanBt = false;

			outer.handler.postDelayed(outer.runnable, delayTime);
		}
		finally {
			outer.lock.unlock();
		}

		Log.d("EVPHV_SERVICE", "BluetoothService:ConnectedTask:connectionLost <<<----------");
	}

	/**
	 * Reads this layout: byte 0 is skipped, bytes 1-2 hold the ID length as a signed big-endian
	 * short, and the ID follows from byte 3. For example, data 00 00 02 41 42 gives length 2 and
	 * ID "AB". Seven date bytes are returned only when activation mode is off and
	 * outer.searchCanBtId accepts the ID. Otherwise null is returned, and allocatingCommand then
	 * clears isResponsingToCanBt.
	 */
	private byte[] getSysDate(byte[] commandData) {
		Log.d("EVPHV_SERVICE", "BluetoothService:ConnectedTask:getSysDate ---------->>>");

		byte[] sysDate = null;
		// Fewer than three bytes cannot hold the length field, and getShort(1) would throw on
		// them.
		if (commandData.length < 3) {
			Log.d("CarViewer", "command data too short. length=" + commandData.length);
			outer.isResponsingToCanBt = false;
			return null;
		}
		// This local buffer hides the receiveBuffer field. It is read with an absolute getShort,
		// so its position needs no reset after put.
		ByteBuffer receiveBuffer = ByteBuffer.allocate(commandData.length);
		receiveBuffer.put(commandData);
		// CAN-BT ID文字長
		short canBtIdLen = receiveBuffer.getShort(1);
		{
			Log.d("CarViewer", "CAN-BT ID length=" + canBtIdLen);
		}
		// A negative value (top bit set) or a length running past the data end is rejected before
		// the arraycopy, which would otherwise throw.
		if (canBtIdLen < 0 || canBtIdLen > (commandData.length - 3)) {
			Log.d("CarViewer", "CAN-BT ID length invalid=" + canBtIdLen);
			outer.isResponsingToCanBt = false;
			return null;
		}
		// CAN-BT ID
		byte[] canBtIdBytes = new byte[canBtIdLen];
		System.arraycopy(commandData, 3, canBtIdBytes, 0, canBtIdLen);
		String canBtId = new String(canBtIdBytes);
		{
			Log.d("CarViewer", "CAN-BT ID=" + canBtId);
		}

		{
			Log.d("EVPHV_SERVICE", "BluetoothService:--[CAN-BT] Activation Mode:" + outer._canBtActivationMode);
		}
		// アクティベーションモードでないときのみ現在時刻を返す
		if (outer._canBtActivationMode == false) {
			if (outer.searchCanBtId(canBtId)) {
				// connectCanBt gets the raw ID bytes before the reply exists; the date is built
				// only after this call returns.
				outer.connectCanBt(canBtIdBytes);

				try {
					// The date comes from a UTC calendar and is packed big-endian: the year in two
					// bytes, then month, day, hour, minute and second in one byte each.
					// Calendar.MONTH counts from 0, hence the +1.
					Calendar c = Utils.getUtcCalendar();
					ByteBuffer sysDateBuff = ByteBuffer.allocate(7);
					// 2レジスタ
					sysDateBuff.putShort((short) c.get(Calendar.YEAR));
					// 1レジスタ
					sysDateBuff.put((byte) (c.get(Calendar.MONTH) + 1));
					// 1レジスタ
					sysDateBuff.put((byte) c.get(Calendar.DAY_OF_MONTH));
					// 1レジスタ
					sysDateBuff.put((byte) c.get(Calendar.HOUR_OF_DAY));
					// 1レジスタ
					sysDateBuff.put((byte) c.get(Calendar.MINUTE));
					// 1レジスタ
					sysDateBuff.put((byte) c.get(Calendar.SECOND));
					sysDate = new byte[7];
					sysDateBuff.position(0);
					sysDateBuff.get(sysDate);
				}
				catch (Exception e) {
					{
						Log.d("CarViewer", "現在時刻が取得できなかった");
					}
					// If building the date throws, seven zero bytes are still returned, so the
					// CAN-BT gets an answer.
					sysDate = new byte[7];
				}
				outer.writeLogBytes("date", sysDate);
			}
		}
		else {
			// アクティベーションモード中はCAN-BT IDをリレーへ通知する
			outer.relayHandler.sendMessage(outer.relayHandler.obtainMessage(2, canBtId));
		}

		Log.d("EVPHV_SERVICE", "BluetoothService:ConnectedTask:getSysDate <<<----------");
		Log.d("EVPHV_SERVICE", "BluetoothService:<<<Return:" + sysDate);

		return sysDate;
	}

	/**
	 * Classes the CAN-BT sends as requests that expect an answer from this side. run() also uses
	 * this check to drop such requests while skipRequest is set.
	 */
	private boolean isRequestFromCanBt(byte commandCls) {
		switch (commandCls) {
		case 0x00:
		case 0x40:
		case 0x41:
		case (byte) 0x80:
		case (byte) 0x81:
		case (byte) 0x82:
			return true;
		}
		return false;
	}

	/**
	 * Builds an outgoing frame: start byte, big-endian length of class plus data, class, data, CRC
	 * and stop byte. For example, with 3 data bytes packetLength is 10 and the length field is 4.
	 * The CRC covers bytes 1..6 and sits at bytes 7-8, with the stop byte at 9. The result is
	 * written unencrypted unless the caller passed encrypted data.
	 */
	private byte[] makeSendData(byte commandCls, byte[] commandData) {
		int dataLength = commandData.length;
		int packetLength = START_BIT_LENGTH + FRAME_DATA_LENGTH_LENGTH + COMMAND_CLS_LENGTH + dataLength + CRC_LENGTH + STOP_BIT_LENGTH;
		ByteBuffer sendDataBuffer = ByteBuffer.allocate(packetLength);
		sendDataBuffer.put(START_BIT);
		// フレームデータ長
		int frameDataLength = COMMAND_CLS_LENGTH + dataLength;
		sendDataBuffer.putShort((short) frameDataLength);
		// Number of bytes the CRC covers starting at offset 1 (length field, class and data); for
		// 3 data bytes it is 3 + 3 = 6.
		int calcCrcPossition = packetLength - START_BIT_LENGTH - CRC_LENGTH - STOP_BIT_LENGTH;
		sendDataBuffer.put(commandCls);

		// データ
		sendDataBuffer.put(commandData);

		// CRC
		int packetPossition = 1;
		// The CRC is computed over the backing array while the position sits just past the data,
		// and is then written at that position.
		sendDataBuffer.putShort(ServiceUtils.calcCrcValue(sendDataBuffer.array(), packetPossition, calcCrcPossition));

		sendDataBuffer.put(STOP_BIT);

		byte[] sendData = new byte[sendDataBuffer.position()];
		sendDataBuffer.position(0);
		sendDataBuffer.get(sendData);

		return sendData;
	}

	/**
	 * Blocking put onto outer.uploadQueue; returns false only when interrupted. An UploadTask is
	 * created and started whenever outer.uploadTask is null, even if the put failed.
	 */
	private boolean putUploadDataQueue(UploadData data) {
		boolean isSuccessful = false;

		try {
			outer.uploadQueue.put(data);
			{
				Log.d("CarViewer", "uploadQueue.put() commandCls=" + data.getCommandCls());
			}
			isSuccessful = true;
		}
		catch (InterruptedException e) {
			Log.e("CarViewer", "uploadQueue.put() failed.");
		}

		if (outer.uploadTask == null) {
			outer.uploadTask = new UploadTask(outer);
			outer.uploadTask.start();
		}

		return isSuccessful;
	}

	/**
	 * Handles CAN-BT answers 0x20-0x22. An answer is accepted only while a request is pending and
	 * its class equals outer.responseCommandCls. A matching answer ends the pending request even
	 * when it is late; any other answer is ignored without touching the flag. A timely answer goes
	 * to relayHandler as what=0. For example, startRequestTime 1000 and waitResponseTime 5000
	 * accept an answer handled before 6000 ms.
	 */
	private void responseFromCanBt(byte commandCls, byte[] commandData) {
		{
			Log.d("CarViewer", "responseFromCanBt() start. commandCls=" + commandCls);
		}
		if (outer.isRequestingToCanBt && outer.responseCommandCls == commandCls) {
			outer.isRequestingToCanBt = false;
			Calendar c = Calendar.getInstance();
			long now = c.getTimeInMillis();
			{
				Log.d("CarViewer", "now=" + now);
				Log.d("CarViewer", "startRequestTime=" + outer.startRequestTime);
			}
			if ((outer.startRequestTime + outer.waitResponseTime) > now) {
				{
					Log.d("CarViewer", "response to relay.");
				}
				ResponseRelayData responseRelayData = new ResponseRelayData(commandCls, commandData);
				outer.relayHandler.sendMessage(outer.relayHandler.obtainMessage(0, responseRelayData));

				// ACC-OFF充電情報応答の場合はアップロードキューにも登録する
				if (commandCls == 0x21) {
					{
						Log.d("CarViewer", "upload charge info.");
					}
					AccOffRecord accOffRecord = new AccOffRecord();
					accOffRecord.setChgInfo(commandData);
					putUploadDataQueue(new UploadData(commandCls, accOffRecord));
				}
			}
			else {
				{
					Log.d("CarViewer", "response time over.");
				}
			}
		}
		{
			Log.d("CarViewer", "responseFromCanBt() end.");
		}
	}

	/**
	 * Sends class 0x10, unencrypted, with body 01, a two-byte length 7 and the seven date bytes:
	 * ten bytes in all. sendDataToCanBt takes the body up to the buffer position, which the get
	 * below leaves at 10.
	 */
	private void responseGetSysDate(byte[] sysDate) throws IOException {
		int packetLength = COMMAND_CLS_LENGTH + 2 + sysDate.length;
		ByteBuffer sendDataBuffer = ByteBuffer.allocate(packetLength);
		// CAN-BTへの応答コード
		byte commandCls = (byte) 0x01;
		sendDataBuffer.put(commandCls);
		// 日付
		sendDataBuffer.putShort((short) sysDate.length);
		sendDataBuffer.put(sysDate);
		byte[] sendData = new byte[sendDataBuffer.position()];
		sendDataBuffer.position(0);
		sendDataBuffer.get(sendData);

		sendDataToCanBt((byte) 0x10, sendDataBuffer, false);
	}

	/**
	 * Acknowledges an upload and then queues it. Only bytes up to the buffer position are sent,
	 * which is 9 of the 10 allocated: 80, length 0001, result byte, request number, length 0002,
	 * two-byte sequence number. The sequence number comes from DbManager for connectedCanBtId and
	 * the request number. A database failure turns the answer into NG with 0xffff, and nothing is
	 * queued.
	 */
	private void responseUploadData(Object uploadData, byte uploadDataCls, byte responseCls, byte uploadDataRequestNo) {
		{
			Log.d("CarViewer", "responseUploadData() start.");
		}
		// Nothing parsed means no answer at all. The flag is cleared here because sendDataToCanBt,
		// which clears it after a response write, is not reached.
		if (uploadData == null) {
			{
				Log.d("CarViewer", "responseUploadData() end. uploadData is null.");
			}
			outer.isResponsingToCanBt = false;
			return;
		}
		ByteBuffer sendBuffer = ByteBuffer.allocate(10);
		int sequenceNo = 0;
		Object sendUploadData = uploadData;
		DbManager dManager = new DbManager(outer);

		try {
			dManager.openDatabase();
			sequenceNo = dManager.getTscActualData(outer.connectedCanBtId, uploadDataRequestNo);
			{
				Log.d("CarViewer", "sequenceNo=" + sequenceNo);
			}
		}
		catch (Exception e) {
			sendUploadData = null;
			Log.e("CarViewer", "responseUploadData() " + e.getLocalizedMessage());
		}
		finally {
			// Closed in finally so the database is released even when the lookup throws.
			dManager.close();
		}

		sendBuffer.put((byte) 0x80);
		// データ長
		sendBuffer.putChar((char) 1);
		// 結果
		if (sendUploadData == null) {
			sequenceNo = 0xffff;
			sendBuffer.put(CANBT_RESULT_NG);
			{
				Log.d("CarViewer", "result failed.");
			}
		}
		else {
			sendBuffer.put(CANBT_RESULT_OK);
			{
				Log.d("CarViewer", "result succeed.");
			}
		}
		// 要求シーケンス番号
		sendBuffer.put(uploadDataRequestNo);
		// データ長
		sendBuffer.putShort((short) 2);
		// シーケンス番号
		sendBuffer.putChar((char) sequenceNo);
		{
			Log.d("CarViewer", "send data created.");
		}
		// CAN-BTへ送信
		try {
			// A write failure is caught here, so it does not reach run(), and it stops the record
			// from being queued.
			sendDataToCanBt(responseCls, sendBuffer, false);
		}
		catch (Exception e) {
			sendUploadData = null;
			Log.e("CarViewer", "responseUploadData() " + e.getLocalizedMessage());
		}
		// CAN-BTへの応答送信後、アップロードキューへ登録
		if (sendUploadData != null) {
			// Queued only after a successful send, so a record is dropped whenever the CAN-BT was
			// told NG or the send failed.
			putUploadDataQueue(new UploadData(uploadDataCls, sendUploadData));
		}
		{
			Log.d("CarViewer", "responseUploadData() end.");
		}
	}

	/**
	 * Body layout shared by all the upload* methods: byte 0 is the data count (skipped), then a
	 * 2-byte unsigned ID length read with getChar, the ID bytes, one usage-state byte and then the
	 * payload. A record is returned only when the ID equals outer.connectedCanBtId, otherwise
	 * null. Here the AccOffRecord is built from the whole command data.
	 */
	private AccOffRecord uploadAccOffData(byte[] commandData) {
		{
			Log.d("CarViewer", "uploadAccOffData() start.");
		}
		AccOffRecord accOffRecord = null;
		String canBtId = null;

		ByteBuffer sendBuffer = ByteBuffer.allocate(commandData.length);
		sendBuffer.put(commandData);
		sendBuffer.position(0);
		// データ数
		sendBuffer.get();
		// CAN-BT ID長
		int canBtIdLen = sendBuffer.getChar();
		{
			Log.d("CarViewer", "canBtIdLen=" + canBtIdLen);
		}
		// getChar is unsigned, so the length cannot be negative; this only checks it against the
		// bytes after the 3-byte header. Reads past the end further on throw
		// BufferUnderflowException, which allocatingCommand catches.
		if (canBtIdLen <= (commandData.length - 3)) {
			// CAN-BT ID
			byte[] canBtIdBytes = new byte[canBtIdLen];
			sendBuffer.get(canBtIdBytes);
			canBtId = new String(canBtIdBytes);

			if (canBtId.equals(outer.connectedCanBtId)) {
				// 使用状態情報
				sendBuffer.get();
				// I/Oデータ
				byte[] ioBytes = new byte[commandData.length - sendBuffer.position()];
				sendBuffer.get(ioBytes);

				accOffRecord = new AccOffRecord(commandData);
				accOffRecord.setCanBtId(canBtId);
			}
		}

		{
			Log.d("CarViewer", "uploadAccOffData() end.");
		}
		return accOffRecord;
	}

	/**
	 * After the usage byte come a 2-byte data length without padding and a 2-byte padding length,
	 * which is skipped. The record, built from the whole command data, is accepted when the length
	 * minus 2 fits in the remaining bytes. For example, length 10 with 8 remaining bytes passes,
	 * since 8 ≤ 8.
	 */
	private BatteryInfoRecord uploadBatteryInfo(byte[] commandData) {
		{
			Log.d("CarViewer", "uploadBatteryInfo() start.");
		}
		BatteryInfoRecord batteryInfoRecord = null;
		String canBtId = null;

		ByteBuffer sendBuffer = ByteBuffer.allocate(commandData.length);
		sendBuffer.put(commandData);
		sendBuffer.position(0);
		// データ数
		sendBuffer.get();
		// CAN-BT ID長
		int canBtIdLen = sendBuffer.getChar();
		{
			Log.d("CarViewer", "canBtIdLen=" + canBtIdLen);
		}
		if (canBtIdLen <= (commandData.length - 3)) {
			// CAN-BT ID
			byte[] canBtIdBytes = new byte[canBtIdLen];
			sendBuffer.get(canBtIdBytes);
			canBtId = new String(canBtIdBytes);
			{
				Log.d("CarViewer", "CAN-BT ID=" + canBtId);
			}
			if (canBtId.equals(outer.connectedCanBtId)) {
				// 使用状態情報
				sendBuffer.get();
				// 電池使用情報データ長(パディング除く)
				int batteryInfoDataLen = sendBuffer.getChar();
				{
					Log.d("CarViewer", "batteryInfoDataLen=" + batteryInfoDataLen);
				}
				// パディング長
				sendBuffer.getChar();
				// 電池使用情報データ長(パディング含む)
				int batteryInfoDataWithPadLen = commandData.length - sendBuffer.position();
				{
					Log.d("CarViewer", "batteryInfoDataWithPadLen=" + batteryInfoDataWithPadLen);
				}
				if ((batteryInfoDataLen - 2) <= batteryInfoDataWithPadLen) {
					batteryInfoRecord = new BatteryInfoRecord(commandData);
					batteryInfoRecord.setCanBtId(canBtId);
				}
			}
		}

		{
			Log.d("CarViewer", "uploadBatteryInfo() end.");
		}
		return batteryInfoRecord;
	}

	/**
	 * Applies the same checks as uploadBatteryInfo to the remote diag length; the DiagRecord also
	 * gets the whole command data.
	 */
	private DiagRecord uploadDiagData(byte[] commandData) {
		{
			Log.d("CarViewer", "uploadDiagData() start.");
		}
		DiagRecord diagRecord = null;
		String canBtId = null;

		ByteBuffer sendBuffer = ByteBuffer.allocate(commandData.length);
		sendBuffer.put(commandData);
		sendBuffer.position(0);
		// データ数
		sendBuffer.get();
		// CAN-BT ID長
		int canBtIdLen = sendBuffer.getChar();
		{
			Log.d("CarViewer", "canBtIdLen=" + canBtIdLen);
		}
		if (canBtIdLen <= (commandData.length - 3)) {
			// CAN-BT ID
			byte[] canBtIdBytes = new byte[canBtIdLen];
			sendBuffer.get(canBtIdBytes);
			canBtId = new String(canBtIdBytes);
			{
				Log.d("CarViewer", "CAN-BT ID=" + canBtId);
			}
			if (canBtId.equals(outer.connectedCanBtId)) {
				// 使用状態情報
				sendBuffer.get();
				// リモートダイアグデータ長(パディング除く)
				int remoteDtcDataLen = sendBuffer.getChar();
				{
					Log.d("CarViewer", "remoteDtcDataLen=" + remoteDtcDataLen);
				}
				// パディング長
				sendBuffer.getChar();
				// リモートダイアグデータ長(パディング含む)
				int remoteDtcDataWithPadLen = commandData.length - sendBuffer.position();
				{
					Log.d("CarViewer", "remoteDtcDataWithPadLen=" + remoteDtcDataWithPadLen);
				}
				if ((remoteDtcDataLen - 2) <= remoteDtcDataWithPadLen) {
					diagRecord = new DiagRecord(commandData);
					diagRecord.setCanBtId(canBtId);
				}
			}
		}

		{
			Log.d("CarViewer", "uploadDiagData() end.");
		}
		return diagRecord;
	}

	/**
	 * Unlike the other upload parsers, this one gives TripRecordList only the bytes after the
	 * usage-state byte, without the header and the ID.
	 */
	private TripRecordList uploadTripData(byte[] commandData) {
		{
			Log.d("CarViewer", "uploadTripData() start.");
		}
		TripRecordList tripRecordList = null;
		String canBtId = null;

		ByteBuffer sendBuffer = ByteBuffer.allocate(commandData.length);
		sendBuffer.put(commandData);
		sendBuffer.position(0);
		// データ数
		sendBuffer.get();
		// CAN-BT ID長
		int canBtIdLen = sendBuffer.getChar();
		{
			Log.d("CarViewer", "canBtIdLen=" + canBtIdLen);
		}
		if (canBtIdLen <= (commandData.length - 3)) {
			// CAN-BT ID
			byte[] canBtIdBytes = new byte[canBtIdLen];
			sendBuffer.get(canBtIdBytes);
			canBtId = new String(canBtIdBytes);
			{
				Log.d("CarViewer", "CAN-BT ID=" + canBtId);
			}
			if (canBtId.equals(outer.connectedCanBtId)) {
				// 使用状態情報
				sendBuffer.get();
				// トリップデータ
				byte[] ioBytes = new byte[commandData.length - sendBuffer.position()];
				sendBuffer.get(ioBytes);

				tripRecordList = new TripRecordList(ioBytes);
				tripRecordList.setCanBtId(canBtId);
			}
		}

		{
			Log.d("CarViewer", "uploadTripData() end.");
		}
		return tripRecordList;
	}

	/**
	 * Uses the same layout and length check as uploadBatteryInfo for the remote warning data; the
	 * WarningRecord gets the whole command data.
	 */
	private WarningRecord uploadWarningData(byte[] commandData) {
		{
			Log.d("CarViewer", "uploadWarningData() start.");
		}
		WarningRecord warningRecord = null;
		String canBtId = null;

		ByteBuffer sendBuffer = ByteBuffer.allocate(commandData.length);
		sendBuffer.put(commandData);
		sendBuffer.position(0);
		// データ数
		sendBuffer.get();
		// CAN-BT ID長
		int canBtIdLen = sendBuffer.getChar();
		{
			Log.d("CarViewer", "canBtIdLen=" + canBtIdLen);
		}
		if (canBtIdLen <= (commandData.length - 3)) {
			// CAN-BT ID
			byte[] canBtIdBytes = new byte[canBtIdLen];
			sendBuffer.get(canBtIdBytes);
			canBtId = new String(canBtIdBytes);
			{
				Log.d("CarViewer", "CAN-BT ID=" + canBtId);
				Log.d("CarViewer", "connectedCanBtId=" + outer.connectedCanBtId);
			}
			if (canBtId.equals(outer.connectedCanBtId)) {
				// 使用状態情報
				sendBuffer.get();
				// リモートウォーニングデータ長(パディング除く)
				int remoteWarningDataLen = sendBuffer.getChar();
				{
					Log.d("CarViewer", "remoteWarningDataLen=" + remoteWarningDataLen);
				}
				// パディング長
				sendBuffer.getChar();
				// リモートウォーニングデータ長(パディング含む)
				int remoteWarningDataWithPadLen = commandData.length - sendBuffer.position();
				{
					Log.d("CarViewer", "remoteWarningDataWithPadLen=" + remoteWarningDataWithPadLen);
				}
				if ((remoteWarningDataLen - 2) <= remoteWarningDataWithPadLen) {
					warningRecord = new WarningRecord(commandData);
					warningRecord.setCanBtId(canBtId);
				}
			}
		}

		{
			Log.d("CarViewer", "uploadWarningData() end.");
		}
		return warningRecord;
	}

	/**
	 * getAndSet makes the close happen at most once, however many threads call cancel(). Closing
	 * the socket makes a read blocked in run() throw an IOException, which sends run() through
	 * connectionLost() and out of the loop.
	 */
	@Override
	public void cancel() {
		Log.d("EVPHV_SERVICE", "BluetoothService:ConnectedTask:cancel ---------->>>");
		if (closedFlag.getAndSet(true)) {
			return;
		}

		try {
			btSocket.close();
			{
				Log.d("CarViewer", "ConnectedTask.cancel()");
			}
		}
		catch (IOException e) {
			Log.e("CarViewer", "close failed.", e);
		}

		Log.d("EVPHV_SERVICE", "BluetoothService:ConnectedTask:cancel <<<----------");
	}

	/**
	 * The flag must be set before cancel(), so that the connectionLost() reached after the socket
	 * closes already sees it.
	 */
	public void cancelForModeSwitching() {
		Log.d("EVPHV_SERVICE", "BluetoothService:ConnectedTask:cancelForModeSwitching ---------->>>");
		_isModeSwitching = true;
		cancel();

		Log.d("EVPHV_SERVICE", "BluetoothService:ConnectedTask:cancelForModeSwitching <<<----------");
	}

	/**
	 * Receive loop. readBuffer holds the raw bytes and receiveLength counts the valid ones. When
	 * receiveDataEmpty is false, the next pass reuses the buffered bytes instead of reading, and
	 * starts the start-marker scan at wasteLength. A bad length, stop byte or decryption makes the
	 * loop rescan from the byte after the start marker. A CRC failure instead drops everything
	 * buffered and reads afresh.
	 */
	@Override
	public void run() {
		Log.d("EVPHV_SERVICE", "BluetoothService:ConnectedTask:run ---------->>>");
		byte[] readBuffer = new byte[PACKET_MAX_LENGTH];
		int receiveLength = 0;
		// バッファの最初からスタートビットまでに捨てるデータ数
		int wasteLength = 0;
		// Set when a frame leaves extra bytes from the same read. A request class then found in
		// those bytes is dropped unhandled. The flag is cleared by the next fresh read or by a
		// frame that leaves nothing over.
		boolean skipRequest = false;
		boolean receiveDataEmpty = true;

		while (closedFlag.get() == false) {
			try {
				// データ読み込み
				receiveBuffer.clear();
				if (receiveDataEmpty) {
					receiveLength = inStream.read(readBuffer);
					{
						Log.d("CarViewer", "read receive data. receiveLen=" + receiveLength);
					}
					wasteLength = 0;
					skipRequest = false;
				}
				else {
					{
						Log.d("CarViewer", "receiveLen=" + receiveLength);
					}
					receiveDataEmpty = true;
				}

				// スタートビット存在確認
				for (; wasteLength < receiveLength; wasteLength++) {
					if (readBuffer[wasteLength] == START_BIT) {
						if (wasteLength != 0) {
							receiveLength -= wasteLength;
							System.arraycopy(readBuffer, wasteLength, readBuffer, 0, receiveLength);
							wasteLength = 0;
						}
						receiveBuffer.put(readBuffer[wasteLength]);
						{
							Log.d("CarViewer", "start bit found. ");
						}
						break;
					}
				}

				int frameDataPossition = wasteLength + 1;

				// No start marker was found in the buffered bytes. Because receiveDataEmpty is
				// true, the next pass reads afresh.
				if (frameDataPossition > receiveLength) {
					{
						Log.d("CarViewer", "start bit not found.");
					}
					continue;
				}

				// フレームデータ長の直後(commandCls)の位置
				int commandClsPossition = frameDataPossition + FRAME_DATA_LENGTH_LENGTH;
				// Fewer than three bytes are in hand, so the rest of the length field is read after
				// them, with a second read if one byte of it is still missing.
				if (receiveLength < commandClsPossition) {
					{
						Log.d("CarViewer", "frame data length < 2.");
					}
					int readLength = inStream.read(readBuffer, receiveLength, PACKET_MAX_LENGTH - receiveLength);
					receiveLength += readLength;
					if (receiveLength < commandClsPossition) {
						{
							Log.d("CarViewer", "frame data length = 1.");
						}
						receiveLength += inStream.read(readBuffer, receiveLength, PACKET_MAX_LENGTH - receiveLength);
					}
				}

				// フレームデータ長取得
				receiveBuffer.put(readBuffer, frameDataPossition, FRAME_DATA_LENGTH_LENGTH);
				// Read as an unsigned big-endian char at offset 1 of receiveBuffer, which mirrors
				// readBuffer.
				int frameDataLength = receiveBuffer.getChar(START_BIT_LENGTH);
				{
					Log.d("CarViewer", "frameDataLen=" + frameDataLength);
				}
				// Zero or anything above 8186 cannot be a frame. Setting wasteLength to 1 makes
				// the next pass scan from just past this start marker.
				if (frameDataLength <= 0 || frameDataLength > FRAME_DATA_MAX_LENGTH) {
					{
						Log.d("CarViewer", "フレームデータ長不正=" + frameDataLength);
					}
					receiveDataEmpty = false;
					wasteLength = frameDataPossition;
					continue;
				}

				// 受信完了までデータ格納
				int crcPossition = frameDataPossition + FRAME_DATA_LENGTH_LENGTH + frameDataLength;
				int stopPossition = crcPossition + CRC_LENGTH;
				int completeDataLength = stopPossition + STOP_BIT_LENGTH;
				{
					Log.d("CarViewer", "completeDataLen=" + completeDataLength);
				}
				// The frame is not fully buffered yet. Reads are capped at the frame's end, so no
				// byte of a following frame is taken here. The loop gives up once 1 s has passed
				// since the shortfall, which is checked after each read returns.
				if (receiveLength < completeDataLength) {
					{
						Log.d("CarViewer", "receive data was insufficient!");
					}
					outer.waitUntilReceiveCompleted = new Date().getTime();
					receiveBuffer.put(readBuffer, commandClsPossition, receiveLength - commandClsPossition);
					wasteLength = commandClsPossition + (receiveLength - commandClsPossition);
					int totalReceiveLen = receiveLength;
					int readLength = 0;
					{
						Log.d("CarViewer", "totalReceiveLen=" + totalReceiveLen);
					}
					while (receiveLength < completeDataLength) {
						readLength = inStream.read(readBuffer, wasteLength, completeDataLength - wasteLength);
						totalReceiveLen += readLength;
						if ((new Date().getTime() - outer.waitUntilReceiveCompleted) >= 1000) {
							{
								Log.d("CarViewer", "waiting time was exceeded.");
							}
							break;
						}
						receiveBuffer.put(readBuffer, wasteLength, readLength);
						receiveLength += readLength;
						{
							Log.d("CarViewer", "totalReceiveLen=" + receiveLength);
						}
						wasteLength += readLength;
					}

					// Timed out. The last chunk, read but never appended, moves to index 0 to be
					// scanned on the next pass, and the partial frame is discarded.
					if (receiveLength < completeDataLength) {
						System.arraycopy(readBuffer, wasteLength, readBuffer, 0, readLength);
						wasteLength = 0;
						{
							Log.d("CarViewer", "receive data is incomplete.");
						}
						receiveLength = readLength;
						receiveDataEmpty = false;
						continue;
					}

					receiveLength = totalReceiveLen;
				}
				else {
					// The whole frame was already buffered; wasteLength ends at completeDataLength
					// and any bytes past it stay for the remainder step below.
					receiveBuffer.put(readBuffer, commandClsPossition, completeDataLength - commandClsPossition);
					wasteLength = commandClsPossition + completeDataLength - commandClsPossition;
				}
				{
					Log.d("CarViewer", "receive compleate!");
					Log.d("CarViewer", "stopBitPossition=" + stopPossition);
				}

				// ストップビット確認
				if (readBuffer[stopPossition] != STOP_BIT) {
					// stopPossition is absolute in readBuffer, which holds because the frame
					// starts at index 0. A mismatch rescans from just past the start marker.
					receiveDataEmpty = false;
					wasteLength = frameDataPossition;
					{
						Log.d("CarViewer", "stop bit NG.");
					}
					continue;
				}

				// CRC確認
				{
					// The CRC is read from receiveBuffer at crcPossition. On a mismatch
					// receiveDataEmpty is already true, so the next read overwrites any bytes that
					// followed this frame.
					if (checkCrc(readBuffer, 1, FRAME_DATA_LENGTH_LENGTH + frameDataLength, receiveBuffer.getShort(crcPossition)) == false) {
						{
							Log.d("CarViewer", "CRC check NG.");
						}
						continue;
					}
				}

				outer.writeLogBytes("receive data", readBuffer, 0, completeDataLength);

				// commandCls取得
				byte commandCls = readBuffer[START_BIT_LENGTH + FRAME_DATA_LENGTH_LENGTH];

				// The command class sits at index 3, after the start byte and the length field. A
				// request class is dropped here while skipRequest is set.
				if (skipRequest && isRequestFromCanBt(commandCls)) {
					{
						Log.d("CarViewer", "skip request. " + commandCls);
					}
					skipRequest = false;
				}
				else {
					// データ部復号処理
					byte[] commandData;
					// パケット長からcommandClsを除く
					frameDataLength--;
					if (beDecrypt(commandCls)) {
						{
							Log.d("CarViewer", "decrypt.");
						}
						commandData = ServiceUtils.decrypt(readBuffer, START_BIT_LENGTH + FRAME_DATA_LENGTH_LENGTH + COMMAND_CLS_LENGTH, frameDataLength,
								outer.encryptionKey);
						// A null from decrypt rejects the frame the same way a bad stop byte does:
						// the next pass rescans from just past its start marker.
						if (commandData == null) {
							receiveDataEmpty = false;
							wasteLength = frameDataPossition;
							continue;
						}
					}
					else {
						{
							Log.d("CarViewer", "no decrypt.");
						}
						commandData = new byte[frameDataLength];
						System.arraycopy(readBuffer, START_BIT_LENGTH + FRAME_DATA_LENGTH_LENGTH + COMMAND_CLS_LENGTH, commandData, 0, frameDataLength);
					}

					outer.writeLogBytes("commandData", commandData);

					// 各commandCls毎の処理
					try {
						allocatingCommand(commandCls, commandData);
					}
					catch (Exception e) {
						// Any failure in the handler frees both request and response flags, and
						// the loop carries on with the remaining bytes.
						Log.e("CarViewer", "allocatingCommand() failed.", e);
						// 要求中・応答中フラグを解除
						outer.isRequestingToCanBt = false;
						outer.isResponsingToCanBt = false;
					}
				}

				// 受信データにまだ続きがある場合、それを読み込む
				if (receiveLength > completeDataLength) {
					// Bytes past this frame arrived in the same read. They are moved to index 0
					// and parsed on the next pass without reading, with skipRequest set.
					int remainDataLength = receiveLength - completeDataLength;
					{
						Log.d("CarViewer", "remain recieve data. remainDataLen=" + remainDataLength);
					}
					System.arraycopy(readBuffer, completeDataLength, readBuffer, 0, remainDataLength);
					outer.writeLogBytes("buffer", readBuffer, 0, remainDataLength);
					wasteLength = 0;
					receiveLength = remainDataLength;
					receiveDataEmpty = false;
					skipRequest = true;
				}
				else {
					skipRequest = false;
				}
			}
			catch (IOException e) {
				// A socket failure ends the task: the owner is reset and a reconnect is scheduled,
				// then the socket is closed if it is not already. Other exceptions below are only
				// logged, and the loop goes on with its buffer state unchanged.
				Log.e("CarViewer", "IOException", e);
				connectionLost(e);
				cancel();
				break;
			}
			catch (Exception e) {
				Log.e("CarViewer", "error!", e);
			}
		}
		Log.d("EVPHV_SERVICE", "BluetoothService:ConnectedTask:run <<<----------");
	}

	/**
	 * Takes the body from index 0 up to the buffer's current position, so callers must leave the
	 * position just after their last put; a null buffer gives empty data. The body is optionally
	 * encrypted with outer.encryptionKey, framed by makeSendData and written.
	 */
	public void sendDataToCanBt(byte commandCls, ByteBuffer commandDataBuffer, boolean beEncrypt) throws IOException {
		byte[] commandData;
		if (commandDataBuffer != null) {
			commandData = new byte[commandDataBuffer.position()];
			commandDataBuffer.position(0);
			commandDataBuffer.get(commandData);
		}
		else {
			commandData = new byte[0];
		}
		outer.writeLogBytes("send command data", commandData);

		byte[] sendData;
		if (beEncrypt) {
			sendData = makeSendData(commandCls, ServiceUtils.encrypt(commandData, outer.encryptionKey));
		}
		else {
			sendData = makeSendData(commandCls, commandData);
		}
		outer.writeLogBytes("send data", sendData);

		// Writes are serialized on outStream so that frames from different threads do not
		// interleave.
		synchronized (outStream) {
			try {
				outStream.write(sendData);
			}
			catch (IOException e) {
				throw e;
			}
		}

		// Classes that answer a CAN-BT request. The send time is stored in outer.startResponseTime
		// and isResponsingToCanBt is cleared.
		switch (commandCls) {
		case 0x10:
		case 0x50:
		case 0x51:
		case (byte) 0x90:
		case (byte) 0x91:
		case (byte) 0x92:
			{
				Log.d("CarViewer", "send response to CAN-BT. commandCls=" + commandCls);
			}
			Calendar c = Calendar.getInstance();
			outer.startResponseTime = c.getTimeInMillis();
			outer.isResponsingToCanBt = false;
			// If bytes are already waiting and no request to the CAN-BT is outstanding, up to 8192
			// of them are read here and thrown away.
			if (inStream.available() != 0 && outer.isRequestingToCanBt == false) {
				{
					Log.d("CarViewer", "skip request.");
				}
				byte[] skipBuffer = new byte[PACKET_MAX_LENGTH];
				inStream.read(skipBuffer);
			}
		}
	}
}
