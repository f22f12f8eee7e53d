/*
 * Part of the replacement web service (see StubServer): the Knowledge service, over the categories
 * and articles of data/knowledge.json and the articles removed since.
 */
package com.garlator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class KnowledgeApi {
	private static final int PAGE_SIZE = 20;
	/** knowledge_type_code → category (knowledge_type_code, knowledge_type_name, knowledge_type_icon_address), "搜索" last. */
	final Map<String, JSONObject> types = new LinkedHashMap<String, JSONObject>();
	/** knowledge_code → article (knowledge_code, knowledge_type_code, knowledge_name, knowledge_desc as HTML). */
	final Map<String, JSONObject> articles = new LinkedHashMap<String, JSONObject>();

	KnowledgeApi(StubServer server) throws JSONException {
		JSONObject data = StubServer.data("knowledge");
		index(data.getJSONArray("types"), "knowledge_type_code", types);
		index(data.getJSONArray("articles"), "knowledge_code", articles);
		server.register("Knowledge", "GetKnowledgeTypeList", p -> StubServer.ok("获取成功", new JSONArray(types.values())));
		server.register("Knowledge", "GetKnowledgeList", p -> list(p.get("knowledge_type_code"), p.get("knowledge_name"), p.get("page_index")));
		server.register("Knowledge", "GetKnowledgeDetails", p -> details(p.get("knowledge_code")));
	}

	private static void index(JSONArray rows, String key, Map<String, JSONObject> into) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			into.put(rows.getJSONObject(i).getString(key), rows.getJSONObject(i));
		}
	}

	/** Takes an article off the service, as its editors would; its code then answers without data. */
	public void remove(String knowledgeCode) {
		articles.remove(knowledgeCode);
	}

	/** The articles of a category, or those whose name contains the search word, or both; PAGE_SIZE a page. */
	private Object list(String type, String name, String pageIndex) throws JSONException {
		type = type == null ? "" : type;
		name = name == null ? "" : name.trim();
		if (type.isEmpty() && name.isEmpty()) {
			return StubServer.error("请选择知识分类或输入搜索内容");
		}
		if (!type.isEmpty() && !types.containsKey(type)) {
			return StubServer.error("知识分类不存在");
		}
		int page;
		try {
			page = pageIndex == null || pageIndex.isEmpty() ? 0 : Integer.parseInt(pageIndex);
		} catch (NumberFormatException e) {
			page = -1;
		}
		if (page < 0) {
			return StubServer.error("页码不正确");
		}
		JSONArray rows = new JSONArray();
		int skip = page * PAGE_SIZE;
		for (JSONObject a : articles.values()) {
			if ((type.isEmpty() || type.equals(a.getString("knowledge_type_code")))
					&& a.getString("knowledge_name").contains(name) && skip-- <= 0 && rows.length() < PAGE_SIZE) {
				rows.put(new JSONObject().put("knowledge_code", a.getString("knowledge_code"))
						.put("knowledge_name", a.getString("knowledge_name")));
			}
		}
		return StubServer.ok("获取成功", rows);
	}

	/** One article with its category's name; an unknown or removed code gets a reply without data. */
	private Object details(String code) throws JSONException {
		JSONObject a = code == null ? null : articles.get(code);
		if (a == null) {
			return StubServer.ok("该条记录已经被删除", null);
		}
		JSONObject data = new JSONObject();
		data.put("knowledge_code", code);
		data.put("knowledge_name", a.getString("knowledge_name"));
		data.put("knowledge_type_name", types.get(a.getString("knowledge_type_code")).getString("knowledge_type_name"));
		data.put("knowledge_desc", a.getString("knowledge_desc"));
		return StubServer.ok("获取成功", data);
	}
}
