/*
 * Drains the service's upload queue on its own thread. Each queued record becomes XML and is sent
 * through a new HttpsClientManager that reports back to this object. run sets uploadData before
 * each upload, and the success callback reads it to choose which sequence number to store in the
 * database. Diagnostic, acc-off (command 64), warning and battery records first get a location
 * fix, which blocks about ten seconds. Once the queue is found empty, run clears
 * service.uploadTask and ends.
 */
package com.melneren.evphv.service;

import android.location.Location;

import com.melneren.evphv.common.generic.LocationGetManager;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.generic.Utils;
import com.melneren.evphv.common.https.HttpsClientManager;
import com.melneren.evphv.common.https.IHttpsClientListener;
import com.melneren.evphv.common.record.AccOffRecord;
import com.melneren.evphv.common.record.BatteryInfoRecord;
import com.melneren.evphv.common.record.DiagRecord;
import com.melneren.evphv.common.record.TripRecordList;
import com.melneren.evphv.common.record.WarningRecord;
import com.melneren.evphv.common.xml.XmlGenerator;
import com.melneren.evphv.common.xml.XmlParser;

/**
 * アップロードタスク
 *
 */
final class UploadTask extends Thread implements IHttpsClientListener {
	/**
	 * Holds the item currently being uploaded. It is null until run takes the first item and is
	 * overwritten on every take, so the callback must run for the item just taken.
	 */
	UploadData uploadData;
	final BluetoothService service;

	/**
	 * コンストラクタ<br/>
	 * 
	 * @param service
	 *            "{@link BluetoothService}"
	 */
	UploadTask(BluetoothService service) {
		super();
		uploadData = null;
		this.service = service;
	}

	/**
	 * Starts a location listener on the service's handler and sleeps 10000 ms so fixes can arrive.
	 * It then reads whatever the manager holds and stops listening. An interrupt during the sleep
	 * is only logged, and the read still happens. The result may be null, which every caller
	 * checks before copying coordinates.
	 */
	private Location getLocationInfo() {
		Location location;
		LocationGetManager locationObj = new LocationGetManager(service);
		locationObj.startLocationListener(service.handler);
		Log.d("CarViewer", "LOCATION_GET_SLEEP_TIME=10000");
		try {
			Thread.sleep(10000L);
		} catch (Exception e) {
			Log.e("EVPHV_SERVICE", "BluetoothService", e);
		}
		location = locationObj.getLocation();
		locationObj.stopLocationListener();
		return location;
	}

	/**
	 * アップロードの結果を判定します。<br/>
	 * "アップロードサーバー"にデータをアップロードした結果のxmlを解析し、アップロードの成否を判定します。
	 * 
	 * @param response
	 *            アップロードの結果xml
	 * @return アップロード結果判定<br/>
	 *         true:成功 false::失敗
	 */
	public boolean checkResult(String response) {
		boolean rtnCode = false;
		XmlParser xmlParser = new XmlParser();
		XmlParser.ErrorElement errorElement = null;
		// A parse failure counts as a failed upload. Otherwise, success means an error code of
		// length zero. Any non-empty code is logged together with its statement, and the method
		// returns false.
		try {
			errorElement = xmlParser.getErrorElement(response);
		} catch (Exception e) {
			Log.e("CarViewer", "error!", e);
			return rtnCode;
		}
		if (errorElement.getErrorCode().length() == 0) {
			rtnCode = true;
		} else {
			Log.e("CarViewer", "upload error. ErrorCode="
					+ errorElement.getErrorCode() + ", ErrorStatement="
					+ errorElement.getErrorStatement());
		}

		return rtnCode;
	}

	/**
	 * データアップロード後の処理です。<br/>
	 * コールバック関数です。 アップロードサーバーが返すxmlデータを解析し、
	 * データの到達状況を判定します。アップロードに成功してい場合は、データベース上のトリップ番号、診断履歴番号、警告履歴番号、電池通知番号に対し、
	 * アップロード済のシーケンス番号を保存します。<br/>
	 * 
	 * @param response
	 *            アップロードサーバーが返すxml文字列
	 * 
	 */
	@Override
	public void onCallbackFromHttpsClientManager(String commandClsCodeMim,
			String response) {
		int saveSeqNo;

		Log.d("CarViewer", "https response=" + response);

		if (checkResult(response)) {
			Log.d("CarViewer", "upload succeed.");

			DbManager dbManager = new DbManager(service);
			// Each command code stores its record's sequence number under its own byte code for
			// connectedCanBtId. Commands 64 and 65 both write the max trip number under -127.
			// Command -127 writes the diagnostic history number under -125, -128 writes the
			// warning history number under -126, and -126 writes the battery notification number
			// under -124. Command 33 has no case, so nothing is stored for it.
			switch (uploadData.getCommandCls()) {
			case 64:
				saveSeqNo = ((AccOffRecord) uploadData.getData())
						.getTripRecordList().getMaxTripNo();
				Log.d("CarViewer", "saveSeqNo=" + saveSeqNo);
				try {
					dbManager.openDatabase();
					dbManager.saveTscActualData(service.connectedCanBtId,
							(byte) -127, saveSeqNo);
				} catch (Exception e) {
					Log.e("CarViewer",
							"update tripNo. failed. " + e.getLocalizedMessage());
				} finally {
					dbManager.close();
				}
				// Only the command-64 acc-off upload shows the completion notification; the
				// trip-only upload under 65 does not.
				service.showUploadCompleteNotification();
				break;
			case 65:
				saveSeqNo = ((TripRecordList) uploadData.getData()).getMaxTripNo();
				Log.d("CarViewer", "saveSeqNo=" + saveSeqNo);
				try {
					dbManager.openDatabase();
					dbManager.saveTscActualData(service.connectedCanBtId,
							(byte) -127, saveSeqNo);
				} catch (Exception e) {
					Log.e("CarViewer",
							"update tripNo. failed. " + e.getLocalizedMessage());
				} finally {
					dbManager.close();
				}
				break;
			case -127:
				saveSeqNo = ((DiagRecord) uploadData.getData())
						.getDiagHistoryNo();
				Log.d("CarViewer", "saveSeqNo=" + saveSeqNo);
				try {
					dbManager.openDatabase();
					dbManager.saveTscActualData(service.connectedCanBtId,
							(byte) -125, saveSeqNo);
				} catch (Exception e) {
					Log.e("CarViewer",
							"update diagHistoryNo. failed. "
									+ e.getLocalizedMessage());
				} finally {
					dbManager.close();
				}
				// Returns rather than breaking, which has the same effect because nothing follows
				// the switch.
				return;
			case -128:
				saveSeqNo = ((WarningRecord) uploadData.getData()).getWarningHistoryNo();
				Log.d("CarViewer", "saveSeqNo=" + saveSeqNo);
				try {
					dbManager.openDatabase();
					dbManager.saveTscActualData(service.connectedCanBtId,
							(byte) -126, saveSeqNo);
				} catch (Exception e) {
					Log.e("CarViewer",
							"update warningHistoryNo. failed. "
									+ e.getLocalizedMessage());
				} finally {
					dbManager.close();
				}
				break;
			case -126:
				saveSeqNo = ((BatteryInfoRecord) uploadData.getData()).getBatteryNotificationNo();
				Log.d("CarViewer", "saveSeqNo=" + saveSeqNo);
				try {
					dbManager.openDatabase();
					dbManager.saveTscActualData(service.connectedCanBtId,
							(byte) -124, saveSeqNo);
				} catch (Exception e) {
					Log.e("CarViewer",
							"update batteryNotificationNo. failed. "
									+ e.getLocalizedMessage());
				} finally {
					dbManager.close();
				}
				break;
			default:
			}
			

		}
	}

	/**
	 * アップロードでエラーが発生した時の処理です。<br/>
	 * コールバック関数です。
	 * 
	 * @param errResult
	 *            エラーコード
	 * @param errStateMent
	 *            エラーメッセージ
	 */
	@Override
	public void onErrorFromHttpsClientManager(ResultCode errResult,
			String errStateMent) {
		// Errors are only logged. The item is already off the queue, and the database keeps its
		// previous sequence number.
		Log.e("CarViewer", "upload error. result=" + errResult
				+ ", message=" + errStateMent);
	}

	@Override
	public void onSamlAssertionUpdatedFromHttpsClientManager(String assertion){
    	Log.d("EVPHV_SERVICE", "BluetoothService:onSamlAssertionUpdatedFromHttpsClientManager ---------->>>");
    	Log.d("EVPHV_SERVICE", "BluetoothService:--New SAML Assertion:" + assertion);

    	DbManager dbManager = new DbManager(service);
    	try {
        	dbManager.openDatabase();
			// The database save runs before the in-memory assignment. If the save throws, the
			// service keeps its previous assertion, and the new one appears only in the log.
			dbManager.saveSamlAssertion(service.userId, assertion);
        	service.samlAssertion = assertion;
    	} catch (Exception e) {
    		Log.e("EVPHV_SERVICE", "BluetoothService", e);
    	} finally {
			dbManager.close();
    	}

    }

	@Override
	public void run() {
		Log.d("CarViewer", "UploadTask.run() start.");
		while (service.uploadQueue.size() != 0) {
			// Each item is removed by take before it is processed. An item whose upload throws is
			// therefore logged and dropped rather than retried, and the loop moves on to the next
			// one.
			try {
				uploadData = service.uploadQueue.take();
				XmlGenerator xmlGenerator = new XmlGenerator();
				// A fresh client is built for each item with the service's user id and password
				// and with this task as the listener, so its results arrive in the callbacks
				// above.
				HttpsClientManager httpsClientManager = new HttpsClientManager(
						service.userId, service.password, service, this);
				switch (uploadData.getCommandCls()) {
				// Trip data is sent without a location fix.
				case 65:
					Log.d("CarViewer", "start trip data upload.");
					String xml = xmlGenerator.generateTripData(service.userId, service.samlAssertion,
							(TripRecordList) uploadData.getData());
					Log.d("CarViewer", "xml=" + xml);
					httpsClientManager.vehicleDataUpload(xml, false,
							((TripRecordList) uploadData.getData())
									.getCanBtId());
					break;
				case -127:
					Location location;
					Log.d("CarViewer", "start diag data upload.");
					DiagRecord diagRecord = (DiagRecord) uploadData.getData();
					if (uploadData.getCommandCls() == -127) {
						Log.d("CarViewer", "get location.");
						location = getLocationInfo();
						if (location != null) {
							diagRecord.setPosLat(String.valueOf(location
									.getLatitude()));
							diagRecord.setPosLon(String.valueOf(location
									.getLongitude()));
							// Accuracy, in metres, is truncated to a whole number (12.7 becomes
							// 12), and the fix time is turned into a UTC date string.
							diagRecord.setPosAccuracy(String.valueOf((int) location
									.getAccuracy()));
							diagRecord.setPosDateTime(Utils.getUtcDateString(location.getTime()));
						}
					}
					xml = xmlGenerator.generateDiagData(service.userId, service.samlAssertion, diagRecord);
					Log.d("CarViewer", "xml=" + xml);
					httpsClientManager.vehicleDiagnosticsDataUpload(xml, false, diagRecord.getCanBtId());
					break;
				// Both 33 and 64 carry an AccOffRecord and use the same generator and upload call;
				// only 64 waits for a location fix.
				case 33:
				case 64:
					Log.d("CarViewer", "start acc-off data upload.");
					AccOffRecord accOffRecord = (AccOffRecord) uploadData.getData();
					// 位置情報はコマンド64の場合のみ付与する
					if (uploadData.getCommandCls() == 64) {
						Log.d("CarViewer", "get location.");
						location = getLocationInfo();
						if (location != null) {
							accOffRecord.setPosLat(String.valueOf(location
									.getLatitude()));
							accOffRecord.setPosLon(String.valueOf(location
									.getLongitude()));
							accOffRecord.setPosAccuracy(String.valueOf((int) location
									.getAccuracy()));
							accOffRecord.setPosDateTime(Utils.getUtcDateString(location.getTime()));
						}
					}
					xml = xmlGenerator.generateAccOffData(service.userId, service.samlAssertion, accOffRecord);
					Log.d("CarViewer", "xml=" + xml);
					httpsClientManager.vehicleDataUpload(xml, false, accOffRecord.getCanBtId());
					break;
				case -128:
					Log.d("CarViewer", "start warning data upload.");
					WarningRecord warningRecord = (WarningRecord) uploadData.getData();
					if (uploadData.getCommandCls() == -128) {
						Log.d("CarViewer", "get location.");
						location = getLocationInfo();
						if (location != null) {
							warningRecord.setPosLat(String.valueOf(location
									.getLatitude()));
							warningRecord.setPosLon(String.valueOf(location
									.getLongitude()));
							warningRecord.setPosAccuracy(String.valueOf((int) location
									.getAccuracy()));
							warningRecord.setPosDateTime(Utils.getUtcDateString(location.getTime()));
						}
					}
					xml = xmlGenerator.generateWarningData(service.userId, service.samlAssertion, warningRecord);
					Log.d("CarViewer", "xml=" + xml);
					httpsClientManager.vehicleWarningDataUpload(xml, false, warningRecord.getCanBtId());
					break;
				case -126:
					Log.d("CarViewer", "start battery info upload.");
					BatteryInfoRecord batteryinfoRecord = (BatteryInfoRecord) uploadData.getData();
					if (uploadData.getCommandCls() == -126) {
						Log.d("CarViewer", "get location.");
						location = getLocationInfo();
						if (location != null) {
							batteryinfoRecord.setPosLat(String.valueOf(location
									.getLatitude()));
							batteryinfoRecord.setPosLon(String.valueOf(location
									.getLongitude()));
							batteryinfoRecord.setPosAccuracy(String.valueOf((int) location
									.getAccuracy()));
							batteryinfoRecord.setPosDateTime(Utils.getUtcDateString(location.getTime()));
						}
					}
					xml = xmlGenerator.generateBatteryInfoData(service.userId, service.samlAssertion, batteryinfoRecord);
					Log.d("CarViewer", "xml=" + xml);
					httpsClientManager.batteryDataUpload(xml, false, batteryinfoRecord.getCanBtId());
					break;
				default:
				}
				Log.d("CarViewer", "upload compleated.");
			} catch (Exception e) {
				Log.e("CarViewer", "upload failed.");
				Log.e("CarViewer", "error!", e);
			}
		}
		// Reached only after the queue is seen empty; it sets the service's upload-task field to
		// null.
		service.uploadTask = null;
		Log.d("CarViewer", "UploadTask.run() end.");
	}

}
