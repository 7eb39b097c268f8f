/*
 * Checks the six counts on the home-screen widget and its tap action against unpaid and paid bills
 * dated relative to today. The widget is created through the shadow manager. The Host shadow lets
 * updates addressed by provider name reach it, so the rendered view shows what WidgetProvider
 * computed. Each bill is set at noon of its day.
 */
package com.telnevex.android.billreminder.trail;

import static com.telnevex.android.billreminder.trail.add.AddEventTest.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProviderTest.Host.class)
public class WidgetProviderTest {

	/** Robolectric leaves updateAppWidget(ComponentName, ...) to the system service; the home screen applies it to the provider's widgets. */
	@Implements(AppWidgetManager.class)
	public static class Host extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards to every widget id registered for the provider, the overload the shadow
			// records.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	private void bill(int days, int type, int status) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		insert(Event.CONTENT_URI, Event.TITLE, "Bill",
				Event.EVENT_DATE, new DateSerializer(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 12, 0).getSerializedDate(),
				Event.TYPE, type, Event.STATUS, status);
	}

	private String text(View w, int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}

	@Test
	public void showsUnpaidCountsByTypeAndOpensMainOnTap() {
		// Named R_ because a local called R would hide the generated R class and break the R.id
		// lookups below.
		int P = Utils.TYPE_PAYABLE, R_ = Utils.TYPE_RECEIVABLE, U = Utils.TASK_STATE_UNPAID;
		bill(0, P, U);
		bill(0, P, U);
		bill(0, R_, U);
		bill(0, P, Utils.TASK_STATE_PAID);
		bill(-1, P, U);
		bill(-40, R_, U);
		bill(-40, R_, U);
		bill(-2, R_, Utils.TASK_STATE_PAID);
		bill(1, R_, U);
		bill(7, P, U);
		bill(8, P, U);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		View w = widgets.getViewFor(id);
		// Only unpaid bills count: today has two unpaid payables and one unpaid receivable.
		assertEquals("2", text(w, R.id.payable));
		assertEquals("1", text(w, R.id.receivable));
		assertEquals("1", text(w, R.id.overdue_payable));
		// Unpaid bills in the past are overdue: one payable a day back and two receivables forty
		// days back; the paid one two days back is ignored.
		assertEquals("2", text(w, R.id.overdue_receivable));
		// The next-seven-days range leaves out today and covers day seven but not day eight,
		// giving one payable at +7 and one receivable at +1.
		assertEquals("1", text(w, R.id.next_seven_days_payable));
		assertEquals("1", text(w, R.id.next_seven_days_receivable));
		w.findViewById(R.id.widget_layout).performClick();
		// The tap starts Main from the application context.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
	}
}
