/*
 * Implements a two-currency converter screen with its own keypad, converting between the guide's
 * base currency and the currency stored in preferences. checkServices loads both rates once, then
 * wires the digit, decimal-point, clear, swap and update buttons; each keypress runs through
 * appendDigit, which rebuilds the input and recomputes the result. The shared isSwapped flag picks
 * the direction of the conversion, and the swap button and appendDigit must agree on it. A
 * currency refresh runs on a worker thread and reports back to the UI only through the handler.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.license.Synchronisation;
import com.velbevik.model.Currency2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;

import java.math.BigDecimal;
import java.util.Calendar;

public class CurrencyConverterActivity extends AbstractMtripActivity {

	/**
	 * Receives the string resource id of the update outcome, posted by the update thread as the
	 * message's what value.
	 */
	final Handler handler = new CurrencyHandler(this);
	TextView searchField;
	TextView lastUpdateView;
	/**
	 * Rate of the guide's base currency, read once when the screen opens and not reloaded after an
	 * update.
	 */
	double baseRate;
	/**
	 * Rate of the preferred currency; it stays 0.0 when no preferred currency is stored.
	 */
	double targetRate;
	/**
	 * False means input is in the preferred currency and the result is in the base currency
	 * (amount * baseRate / targetRate); true reverses both the labels and the formula.
	 */
	boolean isSwapped = false;

	@Override
	protected final void checkServices(final Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		sendScreenView("Others/Currency_Converter", true);
		setContentView(R.layout.currency_converter_activity);
		// called for its side effect before guideDao is used
		getGuideDao();

		final Currency2 currentBaseCurrency = guideDao.getCurrency();

		// Without a base currency there is nothing to convert against, so the screen is left at
		// once.
		if (currentBaseCurrency == null) {
			handleBack();
		} else {
			final Currency2 currency = AppPreferences.getCurrency(guideDao);
			baseRate = currentBaseCurrency.rate;
			if (currency != null)
				targetRate = currency.rate;

			final TextView fromSymbolView = (TextView) findViewById(R.id.symbolFieldTV);
			final TextView toSymbolView = (TextView) findViewById(R.id.symbolResultConvTV);

			// Initial, unswapped layout: the input side shows the preferred currency and the
			// result side shows the base currency.
			toSymbolView.setText(currentBaseCurrency.symbol);

			if(currency != null) {
				fromSymbolView.setText(currency.symbol);
			}

			searchField = (TextView) findViewById(R.id.searchFieldTV);
			final TextView resultView = (TextView) findViewById(R.id.convertorResultTV);

			findViewById(R.id.switchConverterIV).setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {

					try {
						String amount = searchField.getText().toString();

						// Toggles the direction and recomputes the result from the current input,
						// so the user need not retype. For example, with input 10, baseRate 2 and
						// targetRate 4, the first tap shows 10 * 4 / 2 = 20.
						if (!isSwapped) {
							fromSymbolView.setText(currentBaseCurrency.symbol);
							if (currency != null)
								toSymbolView.setText(currency.symbol);
							
							if (AppUtils.isNullOrEmpty(amount)) {
								resultView.setText("");
							} else {
								resultView.setText(truncateDecimals(new BigDecimal((Double.valueOf(amount) * targetRate) / baseRate).toPlainString()));
							}
							isSwapped = true;
						} else {
							toSymbolView.setText(currentBaseCurrency.symbol);
							if (currency != null)
								fromSymbolView.setText(currency.symbol);
							
							if (AppUtils.isNullOrEmpty(amount)) {
								resultView.setText("");
							} else {
								resultView.setText(truncateDecimals(new BigDecimal((Double.valueOf(amount) * baseRate) / targetRate).toPlainString()));

							}
							isSwapped = false;
						}
						
					} catch (Exception e) {
						AppUtils.logException(e, false);
					}
				}
			});

			lastUpdateView = (TextView) findViewById(R.id.lastUpdateTV);
			lastUpdateView.setText(getLastUpdateText());

			findViewById(R.id.updateCurrencyBtn).setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(final View view) {
					if (AppUtils.isNetworkAvailable(getApplicationContext())) {
						// Posted before the thread starts, so the handler always sees it before
						// the outcome message.
						sendHandlerMessage(93);
						new Thread(new Runnable() {

							@Override
							public final void run() {
								final Synchronisation synchro = new Synchronisation(getApplicationContext(), getGuideDao());
								try {
									if (synchro.updateCurrencies()) {
										handler.sendEmptyMessage(R.string.Currency_Update_Done);
									} else {
										handler.sendEmptyMessage(R.string.Currency_Update_Error);
									}
								} catch (Exception localException) {
								} finally {
									// In finally, so the synchronisation is stopped on success,
									// failure and exception alike.
									synchro.stop();
								}
							}

						}).start();
					} else {
						GuideUtils.showShortToast(CurrencyConverterActivity.this, R.string.No_network_is_detected);
					}
				}
			});

			findViewById(R.id.cancel1IV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					// Both fields are cleared together so the result never stays visible for an
					// input that is gone.
					runOnUiThread(new Runnable() {

						public final void run() {
							if (!isFinishing() && resultView != null && searchField != null) {
								resultView.setText("");
								searchField.setText("");
								resultView.invalidate();
								resultView.forceLayout();
								searchField.invalidate();
								searchField.forceLayout();
							}
						}
					});
				}
			});

			findViewById(R.id.number0IV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					appendDigit(resultView, R.string.number_0);
				}
			});

			findViewById(R.id.number1IV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					appendDigit(resultView, R.string.number_1);
				}
			});

			findViewById(R.id.number2IV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					appendDigit(resultView, R.string.number_2);
				}
			});

			findViewById(R.id.number3IV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					appendDigit(resultView, R.string.number_3);
				}
			});

			findViewById(R.id.number4IV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					appendDigit(resultView, R.string.number_4);
				}
			});

			findViewById(R.id.number5IV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					appendDigit(resultView, R.string.number_5);
				}
			});

			findViewById(R.id.number6IV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					appendDigit(resultView, R.string.number_6);
				}
			});

			findViewById(R.id.number7IV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					appendDigit(resultView, R.string.number_7);
				}
			});

			findViewById(R.id.number8IV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					appendDigit(resultView, R.string.number_8);
				}
			});

			findViewById(R.id.number9IV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					appendDigit(resultView, R.string.number_9);
				}
			});

			findViewById(R.id.virguleIV).setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view) {
					String text = searchField.getText().toString();
					// Allows a single point, and only while the input has at most 7 characters,
					// which keeps it within the keypad's length cap.
					if (text.length() <= 7) {
						if (!text.contains(".")) {
							searchField.setText(text + ".");
						}
					}
				}
			});
		}
	}

	/**
	 * Returns the "last update" label. The time is kept in seconds: first the currency-specific
	 * preference, then the generic TIME_STAMP preference, then the DAO timestamp (milliseconds /
	 * 1000). It is converted back to milliseconds for the calendar.
	 */
	final CharSequence getLastUpdateText() {
		final Long timeStampInDB = getGuideDao().getTimestamp() / 1000L;
		final long dateTime = appSettings.getLongPref("timestampVersionCurrency",
				appSettings.getLongPref("TIME_STAMP", timeStampInDB.longValue()));
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTimeInMillis(dateTime * 1000L);
		return getString(R.string.Last_update_tow_points__STRING, Utils.getDayMonthFormat(getApplicationContext()).format(localCalendar.getTime()));
	}

	/**
	 * Adds one digit to the input only while it has at most 6 characters, then recomputes the
	 * result in the current direction. Number or rate errors are logged instead of being thrown to
	 * the click handler.
	 */
	public final void appendDigit(final TextView resultView, final int digit) {
		try {
			final String amount = searchField.getText().toString();
			if (amount.length() <= 6) {
				final String newAmount = amount + getString(digit);
				// Input is capped at two decimals: "1.23" plus "4" becomes "1.234", which is
				// stored as "1.23".
				searchField.setText(truncateDecimals(newAmount));
				if (isSwapped) {
					resultView.setText(truncateDecimals(new BigDecimal((Double.valueOf(newAmount) * targetRate) / baseRate).toPlainString()));
				} else {
					resultView.setText(truncateDecimals(new BigDecimal((Double.valueOf(searchField.getText().toString()) * baseRate) / targetRate).toPlainString()));
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	/**
	 * Cuts the text two characters after the last point and never rounds: "12.3456" gives "12.34",
	 * while "12.3" and text with no point come back unchanged.
	 */
	private static String truncateDecimals(String decimal) {
		if (decimal != null && (decimal == null || decimal.length() >= 2) && decimal.lastIndexOf(".") != -1 && decimal.lastIndexOf(".") + 3 < decimal.length())
			decimal = decimal.substring(0, decimal.lastIndexOf(".") + 3);
		return decimal;
	}

	@Override
	public final void handleBack() {
		// A caller that set the facebook-session extra just gets this activity closed; otherwise
		// the user is sent to the more-panel list.
		if (getIntent() != null && getIntent().getBooleanExtra("facebook-session", false)) {
			finish();
		} else {
			ActivityNavigator.getInstance().openMorePanelList(this);
		}

	}
}
