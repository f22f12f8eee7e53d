package com.garlator.bacteria.healthknowledge;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.R;
import com.garlator.phone.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health knowledge page (page 2 of the main screen): categories, article lists, articles, search. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		phone.logIn("zhangsan", "123456");
		phone.click("imageview_healthknowledge");
	}

	@After
	public void tearDown() {
		phone.server.stop();
	}

	private String header() {
		return ((TextView) phone.find("title_header_text")).getText().toString();
	}

	private String article() {
		return phone.pages().get(0);
	}

	/** Job 1: the categories with their icons, search last; a category lists its articles; an article shows its text. */
	@Test
	public void categoriesOpenTheirArticles() throws Exception {
		String[] names = { "母婴百科", "接种常识", "疫苗简史", "疫苗大全", "搜索" };
		int[] icons = { R.drawable.ic_mu_ying, R.drawable.ic_jiezhong, R.drawable.ic_yimiao_jianjie, R.drawable.ic_yimiao_all,
				R.drawable.ic_search };
		ListView list = (ListView) phone.find("health_knowledge_list");
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.img_type)).getDrawable()).getCreatedFromResId());
		}

		phone.item("health_knowledge_list", 3, false);
		assertTrue(phone.current() instanceof KnowledgeListActivity);
		assertEquals(Arrays.asList("疫苗大全", "返回", "乙肝疫苗", "卡介苗", "麻风疫苗", "百白破疫苗"), phone.texts());

		phone.item("konwledge_list", 1, false);
		assertTrue(phone.current() instanceof KnowledgeDetailActivity);
		assertEquals("疫苗大全", header());
		assertTrue(article().contains("预防结核病"));

		phone.click("title_more_image");
		assertTrue(phone.current() instanceof MainActivity);
	}

	/** Job 2: part of a name lists the matching articles of every category; a match opens its article. */
	@Test
	public void searchListsMatchesAndOpensOne() throws Exception {
		phone.item("health_knowledge_list", 4, false);
		assertTrue(phone.current() instanceof MainSearchActivity);
		phone.type("edit_input", "乙肝");
		assertEquals(Arrays.asList("乙肝", "乙肝妈妈的宝宝如何接种", "乙肝疫苗"), phone.texts());

		phone.item("search_listview", 0, false);
		assertTrue(phone.current() instanceof KnowledgeDetailActivity);
		assertEquals("母婴百科", header());
		assertTrue(article().contains("乙肝免疫球蛋白"));
	}

	/** A word no article name contains: the toast, and the earlier matches go; a failed request: the wait dialog goes and a toast says so. */
	@Test
	public void searchWithoutMatchSaysSo() throws Exception {
		phone.item("health_knowledge_list", 4, false);
		phone.type("edit_input", "乙肝");
		phone.type("edit_input", "狂犬病");
		assertEquals("未搜索到与之匹配的结果！", phone.toast());
		assertEquals(View.GONE, phone.find("search_listview").getVisibility());

		// the server out of reach: the wait dialog goes and the toast tells of it
		phone.server.stop();
		phone.type("edit_input", "乙肝");
		assertNull(phone.dialog());
		assertEquals("请求失败，请稍后再试！", phone.toast());
	}

	/** The main screen recreated with its saved state (as on turning the phone): the categories show again. */
	@Test
	public void categoriesShowAfterRecreate() throws Exception {
		phone.turn();
		assertEquals(5, ((ListView) phone.find("health_knowledge_list")).getAdapter().getCount());
	}

	/** An article removed after the list was shown: the deleted notice, and back reloads the list without it. */
	@Test
	public void deletedArticleShowsNoticeAndListReloads() throws Exception {
		phone.item("health_knowledge_list", 1, false);
		assertEquals(Arrays.asList("接种常识", "返回", "接种前后的注意事项", "免疫规划疫苗与非免疫规划疫苗", "漏种疫苗后如何补种"),
				phone.texts());
		phone.server.knowledge.remove("K202");

		phone.item("konwledge_list", 1, false);
		assertEquals("记录被删除", header());
		assertEquals("该条记录已经被删除", article());

		phone.back();
		assertTrue(phone.current() instanceof KnowledgeListActivity);
		assertEquals(Arrays.asList("接种常识", "返回", "接种前后的注意事项", "漏种疫苗后如何补种"), phone.texts());
	}
}
