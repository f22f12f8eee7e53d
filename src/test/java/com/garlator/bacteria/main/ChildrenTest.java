package com.garlator.bacteria.main;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bindchildren.BindChildrenActivity;
import com.garlator.bacteria.bindchildren.BindChildrenListActivity;
import com.garlator.bacteria.bindchildren.BindChildrenSecondActivity;
import com.garlator.bacteria.hospital.InoculationPointDetialActivity;
import com.garlator.bacteria.utils.webservice.CallWebService;
import com.garlator.bacteria.utils.webservice.Utils;
import com.garlator.phone.Phone;
import com.garlator.stubserver.BookingApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.server.stop();
	}

	private Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	private String call(String service, String method, String... keysAndValues) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			p.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return CallWebService.callWebService_s(method, p, service);
	}

	private static String message(String reply) throws Exception {
		return new JSONArray(reply).getJSONObject(0).getString("message");
	}

	private String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	/** Clicks the view ID of row N of a list. */
	private void clickInRow(String listId, int position, int id) throws Exception {
		ListView list = (ListView) phone.find(listId);
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
		phone.settle();
	}

	/** "绑定成功！" closes the bind screens back to the main screen; the child is bound to zhangsan. */
	private void confirmBound(String code) throws Exception {
		assertEquals("绑定成功！", phone.dialogMessage());
		phone.clickText("确定");
		assertTrue(phone.current() instanceof MainActivity);
		assertEquals(Arrays.asList(code), phone.server.children.bindings.get("zhangsan"));
	}

	/** A child zhangsan registered (as the form sends it), and the form opened on it as MainHome opens it. */
	private String openRegisteredChild(String birth) throws Exception {
		call("Child", "SaveUserChildDetails", "child_code", "", "child_name", "王小二", "child_birth_date", birth,
				"child_sex", "1001", "child_blood_type", "1005", "child_birth_status", "1003", "child_mobile_number", "13900001111",
				"b001_date", birth, "b063_date", birth, "user_name", "zhangsan", "station_code", "32010201");
		String code = phone.server.children.codesOf("zhangsan").get(0);
		String reply = call("Child", "GetUserSelfChildDetails", "user_name", "zhangsan", "child_code", code);
		JSONObject data = new JSONArray(reply).getJSONObject(0).getJSONObject("data");
		phone.open(intent(MainChildRegister.class).putExtra("json", reply).putExtra("type", "modify").putExtra("fchildno", code)
				.putExtra("childDetail", Utils.initChildDetailInfo(data.toString())), 104);
		return code;
	}

	/** Books a vaccine for the child at 玄武门 on the first open slot, as the booking screens do; returns the day. */
	private String book(String code, String vaccine) throws Exception {
		JSONArray days = new JSONArray(call("Station", "GetStationDayList", "station_code", "32010201")).getJSONObject(0).getJSONArray("data");
		for (int i = 0; i < days.length(); i++) {
			JSONArray slots = days.getJSONObject(i).getJSONArray("work_time_list");
			for (int j = 0; j < slots.length(); j++) {
				JSONObject slot = slots.getJSONObject(j);
				if ("1".equals(slot.getString("is_allow_reservation"))) {
					assertEquals("0", new JSONArray(call("Reservation", "SaveReservationDetails", "user_name", "zhangsan", "child_code", code,
							"station_code", "32010201", "reservation_date", days.getJSONObject(i).getString("date_day"),
							"reservation_begin_time", slot.getString("work_begin_time"), "reservation_end_time",
							slot.getString("work_end_time"), "vaccine_code", vaccine)).getJSONObject(0).getString("code"));
					return days.getJSONObject(i).getString("date_day");
				}
			}
		}
		throw new AssertionError("no open slot");
	}

	/**
	 * Moves the registry child's birth and given doses by whole months so that the child is eleven
	 * months old today: its doses are done, overdue, next and later on any date. Returns the birth date.
	 */
	private LocalDate elevenMonthsOld(String code) throws Exception {
		JSONObject child = phone.server.children.children.get(code);
		LocalDate born = LocalDate.parse(child.getString("child_birth_date"));
		long shift = ChronoUnit.MONTHS.between(born, LocalDate.now()) - 11;
		child.put("child_birth_date", born.plusMonths(shift).toString());
		JSONArray doses = child.getJSONArray("vaccinations");
		for (int i = 0; i < doses.length(); i++) {
			doses.getJSONObject(i).put("date", LocalDate.parse(doses.getJSONObject(i).getString("date")).plusMonths(shift).toString());
		}
		return born.plusMonths(shift);
	}

	/** Opens a bound child's details and record as MainHome does. */
	private MainChildDetailAndRecord openBoundChild(String user, String code) throws Exception {
		JSONObject data = new JSONArray(call("Child", "GetUserSelfChildDetails", "user_name", user, "child_code", code))
				.getJSONObject(0).getJSONObject("data");
		Intent intent = intent(MainChildDetailAndRecord.class).putExtra("json", data.toString()).putExtra("selectFchildno", code)
				.putExtra("selectFchildname", data.getString("child_name"))
				.putExtra("selectFchildbirthday", data.getString("child_birth_date").replace("-", ""))
				.putExtra("childdetailinfobean", Utils.initChildDetailInfo(data.toString()));
		return (MainChildDetailAndRecord) phone.open(intent, -1);
	}

	/** Job 1: a code of 10 to 17 characters is refused; a child code and the birth date bind the child. */
	@Test
	public void bindsByChildCode() throws Exception {
		phone.logIn("zhangsan", "123456");
		phone.open(intent(BindChildrenActivity.class), 105);
		phone.type("main_text_binding_name_code", "3201022015");
		phone.click("mainnochild");
		assertEquals("请选择一种绑定方式进行绑定！", phone.dialogMessage());
		phone.clickText("确定");
		phone.type("main_text_binding_name_code", "320102201501010001");
		phone.click("mainnochild");
		assertTrue(phone.current() instanceof BindChildrenSecondActivity);
		assertTrue(phone.texts().contains("儿童编码：320102201501010001"));
		phone.type("main_text_binding_date", "2015-01-01");
		phone.click("btn_bind_child");
		confirmBound("320102201501010001");
	}

	/** By name: a wrong password or birth date gets the server's message; two matches are listed to choose from. */
	@Test
	public void bindsByNameChoosingFromSeveral() throws Exception {
		phone.logIn("zhangsan", "123456");
		phone.open(intent(BindChildrenActivity.class), 105);
		phone.type("main_text_binding_name_code", "张乐乐");
		phone.click("mainnochild");
		assertTrue(phone.texts().contains("儿童姓名：张乐乐"));
		phone.type("main_text_binding_date", "2024-05-20");
		phone.type("main_text_binding_password", "000000");
		phone.click("btn_bind_child");
		assertEquals("儿童密码不正确！", phone.toast());
		phone.type("main_text_binding_date", "2024-05-21");
		phone.type("main_text_binding_password", "112233");
		phone.click("btn_bind_child");
		assertEquals("未查询到符合条件的儿童，请核对后重试！", phone.toast());
		phone.type("main_text_binding_date", "2024-05-20");
		phone.click("btn_bind_child");
		assertTrue(phone.current() instanceof BindChildrenListActivity);
		assertEquals(2, ((ListView) phone.find("main_binding_children_list")).getAdapter().getCount());
		phone.item("main_binding_children_list", 1, false);
		confirmBound("320104202405200004");
	}

	/** Job 2: the scanner reads the child's barcode, then the birth date binds it. */
	@Test
	public void bindsByScanningBarcode() throws Exception {
		phone.logIn("zhangsan", "123456");
		phone.open(intent(BindChildrenActivity.class), 105);
		phone.click("mainbinding_scan");
		assertTrue(phone.current() instanceof CameraCaptureActivity);
		phone.scan("6901234500011");
		assertTrue(phone.current() instanceof BindChildrenActivity);
		assertEquals("条码号：6901234500011", ((TextView) phone.find("main_text_binding_scan_code")).getText().toString());
		phone.type("main_text_binding_name_date", "2015-01-01");
		phone.click("main_select_date_submit");
		confirmBound("320102201501010001");
	}

	/** Job 3: the form's checks, the point chosen through areas and points, then "登记成功！". */
	@Test
	public void registersChild() throws Exception {
		phone.logIn("zhangsan", "123456");
		phone.open(intent(MainChildRegister.class), 104);
		phone.type("main_register_name_content", "王小二");
		phone.click("main_register_gender_content");
		phone.item("main_item_list", 1, false);
		phone.click("submit");
		assertEquals("出生日期不能为空！", phone.dialogMessage());
		phone.clickText("确定");
		phone.type("main_register_brith_content", "2026-09-01");
		Thread.sleep(1001); // the form takes one tap a second
		phone.click("submit");
		assertEquals("移动电话不能为空！", phone.dialogMessage());
		phone.clickText("确定");
		phone.type("main_register_mobile_phone_no_content", "13900001111");
		Thread.sleep(1001); // the form takes one tap a second
		phone.click("submit");
		assertEquals("请选择接种点！", phone.dialogMessage());
		phone.clickText("确定");
		phone.click("main_register_chose_location_content");
		phone.item("main_hospital_area_list", 0, false);
		phone.item("main_hospital_area_list", 0, false);
		assertEquals("玄武门社区卫生服务中心", ((TextView) phone.find("main_register_chose_location_content")).getText().toString());
		Thread.sleep(1001); // the form takes one tap a second
		phone.click("submit");
		assertEquals("登记成功！", phone.dialogMessage());
		phone.clickText("确定");
		assertFalse(phone.current() instanceof MainChildRegister);
		List<String> codes = phone.server.children.codesOf("zhangsan");
		assertEquals(1, codes.size());
		assertTrue(codes.get(0).matches("0032010201\\d{8}"));
		assertEquals("王小二", phone.server.children.children.get(codes.get(0)).getString("child_name"));
		assertEquals("1002", phone.server.children.children.get(codes.get(0)).getString("child_sex"));
	}

	/** Job 3 with the screen turned: the form keeps its choice, also when turned while the point is chosen, and gets the point. */
	@Test
	public void registerFormKeepsChoicesWhenTurned() throws Exception {
		phone.logIn("zhangsan", "123456");
		phone.open(intent(MainChildRegister.class), 104);
		phone.click("main_register_gender_content");
		phone.item("main_item_list", 1, false);
		phone.turn();
		assertEquals("女", text("main_register_gender_content"));
		phone.click("main_register_chose_location_content");
		phone.turn();
		phone.item("main_hospital_area_list", 0, false);
		phone.item("main_hospital_area_list", 0, false);
		assertEquals("玄武门社区卫生服务中心", text("main_register_chose_location_content"));
		assertEquals("女", text("main_register_gender_content"));
	}

	/** Job 4: turned while the point is chosen, the form is still the child's to modify; 预约 without the login asks for it. */
	@Test
	public void modifyFormAfterTurnAndLostLogin() throws Exception {
		phone.logIn("zhangsan", "123456");
		openRegisteredChild("2026-09-01");
		phone.click("tv_modify");
		phone.click("main_register_chose_location_content");
		phone.turn();
		phone.item("main_hospital_area_list", 0, false);
		phone.item("main_hospital_area_list", 0, false);
		assertEquals("儿童详情", text("title_header_text"));
		LoginAllBean.getInstance().setLoginJsonBean(null); // as when the app restarts on this screen
		phone.click("tv_order");
		assertEquals("登录超时，请重新登录！", phone.toast());
	}

	/** Job 4: a registered child's form is read-only until 编辑; 提交 saves it, keeping the choices it did not change. */
	@Test
	public void modifiesRegisteredChild() throws Exception {
		phone.logIn("zhangsan", "123456");
		String code = openRegisteredChild("2026-09-01");
		assertEquals("剖腹产", ((TextView) phone.find("main_register_born_situation_content")).getText().toString());
		assertFalse(phone.find("main_register_name_content").isEnabled());
		phone.click("tv_modify");
		assertEquals("提交", ((TextView) phone.find("tv_modify")).getText().toString());
		phone.type("main_register_name_content", "王小三");
		phone.click("tv_modify");
		assertEquals("修改成功！", phone.dialogMessage());
		phone.clickText("确定");
		assertFalse(phone.current() instanceof MainChildRegister);
		JSONObject child = phone.server.children.children.get(code);
		assertEquals("王小三", child.getString("child_name"));
		assertEquals("1003", child.getString("child_birth_status"));
		assertEquals("1005", child.getString("child_blood_type"));
	}

	/** Job 4: delete asks first, warning of a booking; a child with a booking cannot book again. */
	@Test
	public void deletesRegisteredChildWithWarning() throws Exception {
		phone.logIn("zhangsan", "123456");
		String code = openRegisteredChild("2026-09-01");
		phone.click("tv_delete");
		assertEquals("请确认将此儿童删除？", phone.dialogMessage());
		phone.clickText("取消");
		book(code, "1001");
		phone.click("tv_order");
		assertEquals("有未完成的预约，不能提交新的预约", phone.dialogMessage());
		phone.clickText("确定");
		phone.click("tv_delete");
		assertEquals("该儿童有预约单，是否删除此儿童？", phone.dialogMessage());
		phone.clickText("确认");
		assertEquals("删除成功！", phone.dialogMessage());
		phone.clickText("确定");
		assertFalse(phone.current() instanceof MainChildRegister);
		assertFalse(phone.server.children.children.containsKey(code));
	}

	/** Job 4: booking from a registered child offers the doses it can book now: of each vaccine the first not given, overdue or next. */
	@Test
	public void booksFromRegisteredChild() throws Exception {
		phone.logIn("zhangsan", "123456");
		LocalDate birth = LocalDate.now().minusMonths(2);
		openRegisteredChild(birth.toString());
		phone.click("tv_order");
		assertTrue(phone.current() instanceof MainChildBacteriaOrder);
		@SuppressWarnings("unchecked")
		List<Map<String, String>> bacteria = (List<Map<String, String>>) phone.current().getIntent().getSerializableExtra("bacteria");
		assertEquals(2, bacteria.size());
		assertEquals(Arrays.asList("1001", "2", birth.plusMonths(1).toString()),
				Arrays.asList(bacteria.get(0).get("id"), bacteria.get(0).get("zc"), bacteria.get(0).get("date")));
		assertEquals(Arrays.asList("1003", "1", birth.plusMonths(2).toString()),
				Arrays.asList(bacteria.get(1).get("id"), bacteria.get(1).get("zc"), bacteria.get(1).get("date")));
	}

	/** Job 5: a bound child's details; the 所属接种点 row opens the point, whose "home" goes back to the main screen. */
	@Test
	public void showsBoundChildDetailsAndOpensItsPoint() throws Exception {
		phone.logIn("lisi", "abc_123");
		openBoundChild("lisi", "320102202301150002");
		List<String> rows = phone.rows("main_child_detail_list");
		assertEquals(Arrays.asList("儿童姓名", "李小红", "儿童编码", "320102202301150002", "受种者编码", "3201020230002", "出生日期",
				"2023-01-15", "性别", "女", "父亲姓名", "李强", "母亲姓名", "赵敏", "移动电话", "15987654321", "固定电话", "所属接种点",
				"孝陵卫社区卫生服务中心"), rows);
		clickInRow("main_child_detail_list", 9, R.id.main_text_child_detail_info);
		assertTrue(phone.current() instanceof InoculationPointDetialActivity);
		assertTrue(phone.texts().contains("孝陵卫社区卫生服务中心"));
		phone.click("title_more_image");
		assertTrue(phone.current() instanceof MainActivity);
	}

	/**
	 * Job 5: the record's three tabs; a next dose's name shows its description, its reminder and
	 * replacements open; booking an overdue dose opens the booking with that vaccine.
	 */
	@Test
	public void showsRecordTabsAndBooksFromIt() throws Exception {
		String code = "320106202601100005";
		LocalDate birth = elevenMonthsOld(code);
		phone.logIn("zhangsan", "123456");
		call("Child", "BindUserChild", "user_name", "zhangsan", "child_code", code);
		openBoundChild("zhangsan", code);
		phone.click("title_header_child_record");
		List<String> all = phone.rows("child_all_bacter_info_list");
		assertEquals(Arrays.asList("乙肝疫苗", "第1剂次", birth.toString(), "第2剂次", birth.plusMonths(1).toString(), "第3剂次",
				birth.plusMonths(6).toString()), all.subList(0, 7));
		assertTrue(String.valueOf(all), all.containsAll(Arrays.asList("乙脑减毒活疫苗", "已逾期", "未到接种时间")));
		assertFalse(all.contains("下次接种"));
		phone.click("tv_middle_view");
		assertEquals(Arrays.asList("百白破疫苗(第4剂次)", "预约提醒", "替代", birth.plusMonths(18).toString()), phone.rows("bacteria_info_list"));
		clickInRow("bacteria_info_list", 0, R.id.bacteria_name);
		assertEquals("百白破疫苗", ((TextView) phone.find("tv_vaccine_name")).getText().toString());
		phone.click("tv_close");
		clickInRow("bacteria_info_list", 0, R.id.bacteria_order_notice);
		assertTrue(phone.current() instanceof MainBacteriaOrderNotice);
		phone.back();
		clickInRow("bacteria_info_list", 0, R.id.bacteria_repolacement);
		assertTrue(phone.current() instanceof MainBacteriaReplacementList);
		phone.back();
		phone.click("tv_right_view");
		assertEquals(Arrays.asList("乙脑减毒活疫苗", "第1剂次", "已逾期"), phone.rows("child_no_bacter_info_list"));
		clickInRow("child_no_bacter_info_list", 0, R.id.tv_vaccine_time_type_name);
		assertTrue(phone.current() instanceof MainChildBacteriaOrder);
		assertTrue(phone.texts().toString(), phone.texts().contains("乙脑减毒活疫苗(第1剂次)"));
		@SuppressWarnings("unchecked")
		List<Map<String, String>> bacteria = (List<Map<String, String>>) phone.current().getIntent().getSerializableExtra("bacteria");
		assertEquals(Arrays.asList("1006", "1"), Arrays.asList(bacteria.get(0).get("id"), bacteria.get(0).get("zc")));
	}

	/** A booking checked in counts as the vaccine's next dose, given on the booking's day; that dose is no longer offered. */
	@Test
	public void checkedInBookingCountsAsGiven() throws Exception {
		String code = "320106202601100005";
		call("Child", "BindUserChild", "user_name", "zhangsan", "child_code", code);
		String day = book(code, "1006");
		phone.server.booking.bookings.get(0).put("reservation_status", BookingApi.CHECKED_IN);
		JSONArray history = new JSONArray(call("Vaccine", "GetChildVaccineHistoryList", "user_name", "zhangsan", "child_code", code))
				.getJSONObject(0).getJSONArray("data");
		JSONObject dose = history.getJSONObject(5).getJSONArray("child_vaccine_list").getJSONObject(0);
		assertEquals("乙脑减毒活疫苗", history.getJSONObject(5).getString("vaccine_name"));
		assertEquals(Arrays.asList("1001", day), Arrays.asList(dose.getString("vaccine_time_type"), dose.getString("vaccine_time")));
		JSONArray bookable = new JSONArray(call("Vaccine", "GetChildVaccineList", "user_name", "zhangsan", "child_code", code))
				.getJSONObject(0).getJSONArray("data");
		assertEquals(1, bookable.length());
		assertEquals("1004", bookable.getJSONObject(0).getString("vaccine_code"));
	}

	/** Only the user who registered a child may see, change or delete it; a bound registry child is not deleted. */
	@Test
	public void registeredChildBelongsToItsUser() throws Exception {
		call("Child", "SaveUserChildDetails", "child_code", "", "child_name", "王小二", "child_birth_date", "2026-09-01",
				"child_mobile_number", "13900001111", "user_name", "zhangsan", "station_code", "32010201");
		String code = phone.server.children.codesOf("zhangsan").get(0);
		assertEquals("未查询到该儿童！", message(call("Child", "GetUserSelfChildDetails", "user_name", "lisi", "child_code", code)));
		assertEquals("未查询到可修改的儿童！", message(call("Child", "SaveUserChildDetails", "child_code", code, "child_name", "李四的",
				"child_birth_date", "2026-09-01", "child_mobile_number", "13900001111", "user_name", "lisi", "station_code", "32010201")));
		assertEquals("未查询到可删除的儿童！", message(call("Child", "DeleteUserSelfChild", "user_name", "lisi", "child_code", code)));
		assertEquals("未查询到可删除的儿童！", message(call("Child", "DeleteUserSelfChild", "user_name", "lisi", "child_code", "320102202301150002")));
		assertEquals("删除成功！", message(call("Child", "DeleteUserSelfChild", "user_name", "zhangsan", "child_code", code)));
		assertTrue(phone.server.children.codesOf("zhangsan").isEmpty());
		assertEquals(Arrays.asList("320102202301150002"), phone.server.children.codesOf("lisi"));
	}
}
