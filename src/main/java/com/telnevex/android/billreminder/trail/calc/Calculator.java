package com.telnevex.android.billreminder.trail.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.R;
import com.telnevex.android.billreminder.trail.Utils;
import com.telnevex.android.billreminder.trail.db.Event;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Simple calculator started for result with the current amount under Event.AMOUNT, "." as
 * separator. Each operator works out the pending "a op b" left to right. OK returns the result as
 * a String under Utils.CALC_VALUE with result code Utils.CALC_RESPONSE; back returns nothing.
 */
public class Calculator extends Activity implements View.OnClickListener {
	private TextView display;
	/**
	 * Left operand of the pending operator.
	 */
	private double left;
	/**
	 * Pending operator '+', '-', '*' or '/', or 0 when there is none.
	 */
	private char pending;
	/**
	 * True when the next digit starts a new number instead of extending the display.
	 */
	private boolean fresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
		display = (TextView) findViewById(R.id.calc_display);
		String amount = getIntent().getStringExtra(Event.AMOUNT);
		display.setText(amount == null ? "0" : amount);
		int[] buttons = { R.id.calc_0, R.id.calc_1, R.id.calc_2, R.id.calc_3, R.id.calc_4,
				R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_9, R.id.calc_dot,
				R.id.calc_plus, R.id.calc_minus, R.id.calc_multiply, R.id.calc_divide,
				R.id.calc_equals, R.id.calc_clear, R.id.calc_ok };
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);
	}

	/**
	 * Buttons are told apart by their label, as written in calculator.xml.
	 */
	@Override
	public void onClick(View v) {
		String key = ((TextView) v).getText().toString();
		if (key.equals("OK")) {
			if (operate('=')) {
				Intent result = new Intent();
				result.putExtra(Utils.CALC_VALUE, display.getText().toString());
				setResult(Utils.CALC_RESPONSE, result);
				finish();
			}
		} else if (key.equals("C")) {
			pending = 0;
			fresh = true;
			display.setText("0");
		} else if ("+-*/=".contains(key)) {
			operate(key.charAt(0));
		} else if (fresh) {
			display.setText(key.equals(".") ? "0." : key);
			fresh = false;
		} else if (!(key.equals(".") && display.getText().toString().contains("."))) {
			display.append(key);
		}
	}

	/**
	 * Works out the pending operation with the number shown, shows the result and makes op the
	 * pending operator ('=' leaves none). Without a new number since the last operator, only the
	 * operator changes. A sum that cannot be worked out, such as a division by zero, shows "Error"
	 * and returns false.
	 */
	private boolean operate(char op) {
		double result;
		try {
			double right = Double.parseDouble(display.getText().toString());
			if (pending == 0 || fresh)
				result = right;
			else if (pending == '+')
				result = left + right;
			else if (pending == '-')
				result = left - right;
			else if (pending == '*')
				result = left * right;
			else
				result = left / right;
		} catch (NumberFormatException e) {
			result = Double.NaN;
		}
		fresh = true;
		if (Double.isNaN(result) || Double.isInfinite(result)) {
			pending = 0;
			display.setText("Error");
			return false;
		}
		left = result;
		pending = op == '=' ? 0 : op;
		// Twelve significant digits hide binary noise, e.g. 0.1 + 0.2 shows 0.3, and 12.0 shows 12.
		display.setText(BigDecimal.valueOf(result).round(new MathContext(12)).stripTrailingZeros().toPlainString());
		return true;
	}
}
