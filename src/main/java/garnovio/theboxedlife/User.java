/*
 * Keeps the player's reward points and a log of failed reward notices in one SharedPreferences
 * file, through a single eagerly created instance that also serves as the metaps SDK receiver.
 * setContext must run first, because every read and write goes through the pref and editor it
 * creates. retrieve adds a granted amount to the stored total and shows a dialog, while getPoints
 * and usePoints read and lower that total. finalizeOnError records a failure line, which
 * getErrorTextLineList, getErrorsText and showErrors later turn into readable text.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.metaps.sdk.MetapsFactory;
import net.metaps.sdk.Receiver;
import net.metaps.sdk.TapHistory;

/**
 * Userクラス.
 */
public class User implements net.metaps.sdk.Receiver {

	/** context. */
    private Context context;

	/** preference. */
	private SharedPreferences pref;

	/** editor. */
	private SharedPreferences.Editor editor;

	/** shared preference用のkey名. */
	protected static String PREF_NAME_USER_POINTS = "TheBoxedLifeResults";

	/** shared preference用のkey名. */
	protected static String PREF_NAME_ITEM_AMOUNT = "boxedPoint";

	/** TAG. */
	private static String TAG = "User Reward";

	/** instance. */
	private static User user = new User();

    /**
     * プライベートコンストラクタ.
     */
	private User() {

	}

    /**
     * shared_prefernceをcontextから取得する.
     *
     * @param mContext
     */
	public void setContext(Context mContext) {
		// Each call replaces the context, preferences and editor, so the dialogs and toasts shown
		// later use whichever context was set last.
		Log.v(TAG, "SetContext");
		this.context = mContext;
		pref = this.context.getSharedPreferences(PREF_NAME_USER_POINTS,
				Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	/**
	 * インスタンスを取得.
	 *
	 * @return ユーザの インスタンス
	 */
	public static final User getInstance() {
		return user;
	}

	/** エラー保持数の上限. */
	private static final int SAVING_ERROR_MAX = 30;

	/** shared preference用のkey名. */
	private static final String PREF_ITEM_NAME_ERROR_CODE_ARRAY = "metaps_result_errors";

	// ====================================================================
	// APIの結果・エラーを受ける Receiver としての処理
	// ====================================================================
	/**
	 * OfferWallからのポイントを取得した結果を受ける通知.
	 * @param amount ポイント数
	 * @param th TapHistoryクラス
	 * @return true
	 */
	@Override
	public boolean retrieve(int amount, TapHistory th) {
		// Holding the lock across the read, the add and the commit keeps this method and usePoints
		// from overwriting each other's total.
		synchronized (this) {
			// ポイントを今あるポイントに加える
			int amountPoints = this.pref.getInt(PREF_NAME_ITEM_AMOUNT, 0);
			Log.v(TAG, "amountPoints before " + amountPoints);
			amountPoints += amount;

			Log.v(TAG, "amountPoints after " + amountPoints);
			this.editor.putInt(PREF_NAME_ITEM_AMOUNT, amountPoints);
			// commit writes synchronously, so the new total is stored before the dialog appears.
			this.editor.commit();

			final Dialog dialog = new Dialog(this.context, R.style.dialog_notitle);
			//背景を暗くしない
			dialog.getWindow().setFlags(0,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setContentView(R.layout.dialog_point);
			TextView textTitle = (TextView)dialog.findViewById(R.id.pointTitle);
			TextView text = (TextView)dialog.findViewById(R.id.pointTextView);

			if (Locale.JAPAN.equals(Locale.getDefault())) {
			//日本語
				textTitle.setText("窮屈さup");
				text.setText("窮屈さが"+amount+"アップしました");
			}else{
				//英語
				textTitle.setText("Special points");
				text.setText("Get "+ amount +" Boxed Points!");
			}

			dialog.findViewById(R.id.hint_dismiss).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();

		}
		return true;
	};

	/**
	 * OfferWallからポイントを取得するフローでエラーを受けたときに呼ばれる通知.
	 * エラー情報を保存する.
	 * @param th TapHistoryクラス
	 * @return true
	 */
	@Override
	public boolean finalizeOnError(TapHistory th) {
		addError(th);
		return true;
	}

	/**
	 * 保存されているポイントを取得する.
	 *
	 * @return prefs保存情報
	 */
	public int getPoints() {
		synchronized (this) {
			int amountPoints = this.pref.getInt(PREF_NAME_ITEM_AMOUNT, 0);
			return amountPoints;
		}
	}

	/**
	 * ポイントを使う(消費する).
	 *
	 * @param points 消費するポインの量
	 * @return 消費後の現在のポインの量
	 */
	public int usePoints(int points) {
		synchronized (this) {
			int amountPoints = this.pref.getInt(PREF_NAME_ITEM_AMOUNT, 0);
			// No floor is applied: with 5 stored, using 8 stores and returns -3.
			amountPoints -= points;
			this.editor.putInt(PREF_NAME_ITEM_AMOUNT, amountPoints);
			this.editor.commit();
			return amountPoints;
		}
	}

	/**
	 * エラーを通知するToastを表示する.
	 *
	 */
	public void showErrors() {
		String errorsString = getErrorsText();

		Context parent = this.context;
		Toast toast = Toast.makeText(parent, errorsString, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * エラー情報を文字列にへんかんする.
	 *
	 * @return changed String
	 */
	public String getErrorsText() {
		List<String> errorMessageList = getErrorTextLineList();
		StringBuffer buf = new StringBuffer();
		for (String msgLine : errorMessageList) {
			buf.append(msgLine).append("\n");
		}
		return buf.toString();
	}

	/**
	 * エラー情報を一行のリストとして取得する.
	 *
	 * @return List String
	 */
	public List<String> getErrorTextLineList() {
		// Each stored line holds appId, appName, status and error code, separated by tabs, as
		// addError writes them. Missing trailing fields become empty strings, except status, which
		// becomes 201. Example: "id1\tApp\t500\tE9" becomes "id1:App: error 500:E9".
		List<String> savedErrors = loadErrors();
		List<String> messageList = new ArrayList<String>();

		for (String errorLine : savedErrors) {
			StringBuffer buf = new StringBuffer();

			String[] elms = errorLine.split("\t");
			String appId = "";
			if (elms.length >= 1) {
				appId = elms[0];
			}

			String appName = "";
			if (elms.length >= 2) {
				appName = elms[1];
			}

			String status = "201";
			if (elms.length >= 3) {
				status = elms[2];
			}

			String lastCode = "";
			if (elms.length >= 4) {
				lastCode = elms[3];
			}

			try {
				// status
				int intStatus = Integer.parseInt(status);

				buf.append(appId).append(":").append(appName).append(":");
				if (201 == intStatus) {
					buf.append(" installed by another media!");
				} else if (202 == intStatus) {
					buf.append(" already installed!");
				} else {
					buf.append(" error ").append(status).append(":").append(
							lastCode);
				}
				messageList.add(buf.toString());
			} catch (NumberFormatException e) {
				// nop
			}
		}

		return messageList;
	}

	/**
	 * MetapsFactoryでオファー結果をすべて確認する.
	 *
	 * @return resultCode コールバック結果のコード値(例外時は-1)
	 */
	public int confirmOfferResultAll() {
		synchronized (this) {
			// Stays -1 if the SDK call throws any exception.
			int resultCode = -1;
			try {
				resultCode = MetapsFactory.confirmOfferResultAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultCode;
		}
	}

	/**
	 * Writes the new failure first and appends the saved lines after it, so the log runs newest
	 * first. Null name, id or code become empty strings. Since loadErrors returns at most 31
	 * lines, at most 32 are stored, and the oldest drop off on the next write.
	 */
	private void addError(TapHistory th) {

		StringBuffer buf = new StringBuffer();

		// 現在のエラー情報を保存
		String appName = th.getAppName() == null ? "" : th.getAppName().trim(); // トラッキングに失敗した広告のアプリ名
		String appId = th.getAppId() == null ? "" : th.getAppId().trim(); // トラッキングに失敗した広告のアプリID
		String status = "" + th.getStatus(); // 結果ステータス
		String lastCode = th.getErrorCode() == null ? "" : th.getErrorCode().trim(); // エラーコード

		buf.append(appId).append("\t").append(appName).append("\t")
			.append(status).append("\t").append(lastCode).append("\n");

		List<String> savedErrors = loadErrors();
		for (String line : savedErrors) {
			buf.append(line).append("\n");
		}

		this.editor.putString(PREF_ITEM_NAME_ERROR_CODE_ARRAY, buf.toString());
		this.editor.commit();

	}

	/**
	 * Splits on newlines and skips blank lines. The limit check runs before the count is raised,
	 * so at most 31 lines are returned. A missing value gives an empty list.
	 */
	private List<String> loadErrors() {
		synchronized (this) {
			List<String> retList = new ArrayList<String>();

			String currentErros = this.pref.getString(
					PREF_ITEM_NAME_ERROR_CODE_ARRAY, "");
			String[] errorStrArray = currentErros.split("\n");
			int errorCount = 0;
			for (String line : errorStrArray) {
				if (errorCount > SAVING_ERROR_MAX) {
					break;
				}
				if(line.trim().length() > 0) {
					errorCount++;
					retList.add(line);
				}
			}
			return retList;
		}
	}
}
