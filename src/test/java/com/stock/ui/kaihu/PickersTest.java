/*
 * Drives the branch and agent pickers against StubServer. The branch page loads every branch in
 * one call, groups them, lists a city's branches through the application's yingyebuList, and
 * filters locally as text is typed. Picking a branch while selecting an agent stores it on the
 * application and opens the agent page, which returns the picked agent with result code 2.
 */
package com.stock.ui.kaihu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.QL.QLRYHAndroid.R;
import com.stock.data.Yingyebu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The branch picker (cities, local search) and the agent picker of the opening pages. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest extends KaihuTesting {

	@Test
	public void branchesComeByCityAndASearchPicksOneForTheAgents() throws Exception {
		// With selectAgent set, picking a branch leads on to the agent page instead of returning.
		Intent i = new Intent().putExtra("selectAgent", true);
		SearchSalesdepartmentActivity page = Robolectric.buildActivity(SearchSalesdepartmentActivity.class, i).setup().get();
		final ListView groups = (ListView) page.findViewById(R.id.sortListview);
		// The seven branches come from one BRANCH_ALLLIST call and are grouped into three rows.
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
		assertEquals("BRANCH_ALLLIST", received("SyncAjaxHandler.ashx").param("method"));
		assertEquals(7, app.branchList.size());

		// a city of a group lists its branches
		View row = groups.getAdapter().getView(0, null, groups);
		ListView cities = (ListView) row.findViewById(R.id.cityListview);
		// Tapping the group's first city puts that city's three branches into yingyebuList and
		// opens the in-city page.
		cities.performItemClick(null, 0, 0);
		Intent inCity = shadowOf(page).getNextStartedActivity();
		assertEquals(SalesdepartmentInCityActivity.class.getName(), inCity.getComponent().getClassName());
		assertEquals(3, app.yingyebuList.size());

		final ListView results = (ListView) page.findViewById(R.id.yingyebuListview);
		((EditText) page.findViewById(R.id.search_edittext)).setText("bj");
		// Typing filters the fetched branches with no new request: "bj" matches three, and "金融"
		// narrows them to one.
		waitFor(() -> results.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, results.getVisibility());
		((EditText) page.findViewById(R.id.search_edittext)).setText("金融");
		waitFor(() -> results.getAdapter().getCount() == 1);
		results.performItemClick(null, 0, 0);
		Intent agents = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchAgentActivity.class.getName(), agents.getComponent().getClassName());
		// The picked branch is stored on the application and its id is passed on as "branchid".
		assertEquals("103", agents.getStringExtra("branchid"));
		assertEquals("北京金融街营业部", app.yingyebu.yingyebuName);
	}

	@Test
	public void agentsOfTheBranchAreListedAndOneIsReturned() throws Exception {
		app.yingyebu = new Yingyebu();
		app.yingyebu.yingyebuName = "北京中关村营业部";
		app.yingyebu.yingyebuId = "101|BJ01";
		// The agents are fetched for the branch id given in the extra, sent as the "branch"
		// parameter.
		Intent i = new Intent().putExtra("branchid", "101");
		SearchAgentActivity page = Robolectric.buildActivity(SearchAgentActivity.class, i).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.agentListview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("101", received("SyncAjaxHandler.ashx").param("branch"));

		((EditText) page.findViewById(R.id.search_edittext)).setText("李");
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals("李二", app.agent.name);
		// 2 is the result code KaihuWebViewActivity reads as an agent pick.
		assertEquals(2, shadowOf(page).getResultCode());
	}
}
