// Stand-in for the app's PHP server (xunyoubike.php and friends): the data it keeps and the rules
// of every RestAPIService endpoint, plus the SMS and trace services, all in memory and seeded from
// seed.json. Replies are maps in ResponseData's JSON shape with the beans' @SerializedName keys.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class Store {
    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    // routes that need no known "userid"
    static final List<String> OPEN_ROUTES = Arrays.asList("user/login", "user/register", "hb/logout",
            "user/verify", "user/version", "user/identity", "wx/unified");

    static class User {
        String id, phone, userName, uuid, password, token, changeToken, status = "10", idCheck = "0", workCheck = "0";
        String mortgage = "0", fullName, idNumber, address, province, prefecture, county, region, remarks;
        String frontSide, backSide, idPhoto, workType, workPermit, workRemark, avatar, email, payId, payName, payType;
        double balance;
        int invited;
    }

    static class Bike {
        String lockId, mac, desc;
        double lat, lng, packetAmount;
        boolean normal = true, packet;
    }

    static class Trip {
        String id, order, lockId, userId, status = "20", packetId = "0", image, type;
        Date open, close;
        double km, cost;
        int seconds;
        JsonArray path = new JsonArray();
    }

    static class Reservation {
        String id, lockId, userId, status = "0";
        Date add, end;
    }

    static class Order {
        String order, userId, itemName, payType, endTime, status = "10";
        boolean deposit;
        double amount;
    }

    static class Packet {
        String id, userId, name, amount, sendDate, getTime;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Bike> bikes = new LinkedHashMap<>();
    final List<Trip> trips = new ArrayList<>();
    final List<Reservation> reservations = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Packet> packets = new ArrayList<>();
    final List<Map<String, Object>> messages = new ArrayList<>();
    final List<Map<String, Object>> workTypes = new ArrayList<>();
    final List<Map<String, Object>> feedbacks = new ArrayList<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    final Map<String, List<double[]>> tracks = new LinkedHashMap<>();
    // BikeTestActivity's test rides by pid: their points and whether they stopped (status "30")
    final Map<String, Trip> testRides = new LinkedHashMap<>();
    final Random random = new Random();
    String versionName, inviterDays, inviteeDays, baseUrl = "";
    double mortgageAmount, price;
    int reserveMinutes, seq = 1;

    Store(JsonObject seed) {
        JsonObject cfg = seed.getAsJsonObject("config");
        versionName = cfg.get("versionName").getAsString();
        mortgageAmount = cfg.get("mortgageAmount").getAsDouble();
        price = cfg.get("pricePerHalfHour").getAsDouble();
        reserveMinutes = cfg.get("reserveMinutes").getAsInt();
        inviterDays = cfg.get("inviterDays").getAsString();
        inviteeDays = cfg.get("inviteeDays").getAsString();
        // users, bikes and packets take their seed keys from the field names of the records
        Gson gson = new Gson();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            u.userName = u.phone;
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("workTypes")) {
            JsonObject o = e.getAsJsonObject();
            workTypes.add(map("ID", s(o, "id"), "NAME", s(o, "name")));
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            messages.add(map("userid", s(o, "userid"), "id", s(o, "id"), "title", s(o, "title"),
                    "content", s(o, "content"), "time", s(o, "time")));
        }
        for (JsonElement e : seed.getAsJsonArray("packets")) {
            Packet p = gson.fromJson(e, Packet.class);
            p.id = String.valueOf(packets.size() + 1);
            packets.add(p);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            // deposit and recharge orders; "repeat": N pays the same order N times, a day apart
            JsonObject o = e.getAsJsonObject();
            for (int k = 0, n = o.has("repeat") ? o.get("repeat").getAsInt() : 1; k < n; k++) {
                Order r = gson.fromJson(o, Order.class);
                Date paid = new Date(date(r.endTime).getTime() + k * 86400000L);
                r.endTime = fmt(paid);
                r.order = orderNumber(paid);
                r.deposit = "押金".equals(r.itemName);
                orders.add(r);
            }
        }
        Date now = new Date();
        for (JsonElement e : seed.getAsJsonArray("bikes")) {
            JsonObject o = e.getAsJsonObject();
            Bike b = gson.fromJson(o, Bike.class);
            bikes.put(b.lockId, b);
            String state = s(o, "state");
            if ("broken".equals(state)) b.normal = false;
            if ("reserved".equals(state)) newReservation(s(o, "user"), b.lockId, now);
            if ("riding".equals(state)) newTrip(s(o, "user"), b.lockId, new Date(now.getTime() - 10 * 60000L));
        }
        JsonArray seedTrips = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("trips")) {
            // "repeat": N rides the same trip N times, a day apart
            JsonObject o = e.getAsJsonObject();
            for (int k = 0, n = o.has("repeat") ? o.get("repeat").getAsInt() : 1; k < n; k++) {
                JsonObject c = o.deepCopy();
                c.addProperty("open", fmt(new Date(date(s(o, "open")).getTime() + k * 86400000L)));
                c.addProperty("close", fmt(new Date(date(s(o, "close")).getTime() + k * 86400000L)));
                seedTrips.add(c);
            }
        }
        for (JsonElement e : seedTrips) {
            JsonObject o = e.getAsJsonObject();
            Trip t = newTrip(s(o, "user"), s(o, "lockId"), date(s(o, "open")));
            JsonArray path = new JsonArray();
            for (JsonElement pair : o.getAsJsonArray("path")) {
                JsonObject l = new JsonObject();
                l.addProperty("latitude", pair.getAsJsonArray().get(0).getAsString());
                l.addProperty("longitude", pair.getAsJsonArray().get(1).getAsString());
                l.addProperty("speed", "0");
                path.add(l);
            }
            finish(t, date(s(o, "close")), o.get("distance").getAsDouble(), path, false);
            // the trace cloud holds the ride's points, spread over its time
            JsonArray p = t.path;
            for (int i = 0; i < p.size(); i++) {
                JsonObject l = p.get(i).getAsJsonObject();
                long sec = t.open.getTime() / 1000 + (long) t.seconds * i / Math.max(1, p.size() - 1);
                track(t.lockId, l.get("latitude").getAsDouble(), l.get("longitude").getAsDouble(), sec, false);
            }
        }
    }

    // ---- helpers ----

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(List<?> data) {
        return map("success", true, "code", 200, "message", "成功", "data", data);
    }

    static Map<String, Object> ok(Object... data) {
        return ok(Arrays.asList(data));
    }

    static Map<String, Object> fail(String msg) {
        return map("success", false, "code", 200, "message", msg, "data", new ArrayList<>());
    }

    static String fmt(Date d) {
        return d == null ? null : new SimpleDateFormat(TIME, Locale.US).format(d);
    }

    static Date date(String s) {
        try {
            return new SimpleDateFormat(TIME, Locale.US).parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time in seed: " + s);
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double round(double v, int digits) {
        double f = Math.pow(10, digits);
        return Math.round(v * f) / f;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    String hex(int digits) {
        StringBuilder b = new StringBuilder();
        while (b.length() < digits) b.append("0123456789ABCDEF".charAt(random.nextInt(16)));
        return b.toString();
    }

    String orderNumber(Date at) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(at) + String.format("%04d", seq++);
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (phone != null && (phone.equals(u.phone) || phone.equals(u.userName))) return u;
        return null;
    }

    User newUser(String phone) {
        User u = new User();
        int max = 10000;
        for (String id : users.keySet()) max = Math.max(max, (int) num(id));
        u.id = String.valueOf(max + 1);
        u.phone = phone;
        u.userName = phone;
        u.uuid = hex(8);
        users.put(u.id, u);
        return u;
    }

    Packet addPacket(String userId, String name, String amount, String sendDate) {
        Packet p = new Packet();
        p.id = String.valueOf(packets.size() + 1);
        p.userId = userId;
        p.name = name;
        p.amount = amount;
        p.sendDate = sendDate;
        packets.add(p);
        return p;
    }

    Trip newTrip(String userId, String lockId, Date open) {
        Trip t = new Trip();
        t.id = String.valueOf(trips.size() + 1);
        t.order = orderNumber(open);
        t.userId = userId;
        t.lockId = lockId;
        t.open = open;
        trips.add(t);
        return t;
    }

    Trip newTestRide(String userId) {
        Trip t = new Trip();
        t.order = "T" + orderNumber(new Date());
        t.userId = userId;
        t.open = new Date();
        testRides.put(t.order, t);
        return t;
    }

    Reservation newReservation(String userId, String lockId, Date add) {
        Reservation r = new Reservation();
        r.id = String.valueOf(reservations.size() + 1);
        r.userId = userId;
        r.lockId = lockId;
        r.add = add;
        r.end = new Date(add.getTime() + reserveMinutes * 60000L);
        reservations.add(r);
        return r;
    }

    /** A reservation is valid while status is "0" and its end time has not passed ("2" = expired). */
    boolean valid(Reservation r) {
        if ("0".equals(r.status) && r.end.before(new Date())) r.status = "2";
        return "0".equals(r.status);
    }

    Reservation reservationOfBike(String lockId) {
        for (Reservation r : reservations) if (r.lockId.equals(lockId) && valid(r)) return r;
        return null;
    }

    Reservation reservationOfUser(String userId) {
        for (Reservation r : reservations) if (r.userId.equals(userId) && valid(r)) return r;
        return null;
    }

    Trip ridingTrip(String userId, String lockId) {
        for (Trip t : trips)
            if ("20".equals(t.status) && (userId == null || t.userId.equals(userId)) && (lockId == null || t.lockId.equals(lockId)))
                return t;
        return null;
    }

    Trip trip(String userId, String order) {
        for (Trip t : trips) if (t.order.equals(order) && t.userId.equals(userId)) return t;
        return null;
    }

    /** Why the bike cannot be used by this user now, or null when it can. */
    String bikeBlocked(Bike b, String userId) {
        if (b == null) return "车辆不存在";
        if (!b.normal) return "车辆故障，暂不可用";
        Trip t = ridingTrip(null, b.lockId);
        if (t != null && !t.userId.equals(userId)) return "车辆正在使用中";
        Reservation r = reservationOfBike(b.lockId);
        if (r != null && !r.userId.equals(userId)) return "该车已被预约";
        return null;
    }

    // ---- JSON views of the records ----

    Map<String, Object> json(User u) {
        Trip t = ridingTrip(u.id, null);
        return map("USERID", u.id, "USERNAME", u.userName, "MOBILE", u.phone, "UUID", u.uuid, "STATUS", u.status,
                "ID_CHECK", u.idCheck, "WORK_CHECK", u.workCheck, "DEPOSIT", money(u.balance), "MORTGAGE", u.mortgage,
                "FULLNAME", u.fullName, "ID_NUMBER", u.idNumber, "ADDRESS", u.address, "PROVINCE", u.province,
                "PREFECTURE", u.prefecture, "COUNTY", u.county, "REGION", u.region, "REMARKS", u.remarks,
                "FRONT_SIDE", u.frontSide, "BACK_SIDE", u.backSide, "ID_PHOTO", u.idPhoto, "WORK_TYPE", u.workType,
                "WORK_PERMIT", u.workPermit, "WORK_REMARK", u.workRemark, "AVATAR", u.avatar, "EMAIL", u.email,
                "ORD_NUMBER", t == null ? null : t.order, "ORD_STATUS", t == null ? null : t.status);
    }

    Map<String, Object> json(Trip t) {
        boolean riding = "20".equals(t.status);
        int seconds = riding ? (int) ((System.currentTimeMillis() - t.open.getTime()) / 1000) : t.seconds;
        double speed = seconds > 0 ? t.km / (seconds / 3600.0) : 0;
        return map("ID", t.id, "ORD_NUMBER", t.order, "LOCK_ID", t.lockId, "USERID", t.userId, "ORD_STATUS", t.status,
                "OPEN_TIME", fmt(t.open), "CLOSE_TIME", fmt(t.close), "WORK_DISTANCE", String.valueOf(t.km),
                "WORK_SPEED", String.valueOf(round(speed, 2)), "WORK_PACE", String.valueOf(speed > 0 ? round(60 / speed, 2) : 0),
                "WORK_TIME", String.valueOf(seconds), "WORK_COST", money(t.cost), "FREE_AMOUNT", money(0), "FREE_NAME", "",
                "PAY_AMOUNT", money(t.cost), "ACTUAL_COST", money(t.cost), "USER_PACKET", t.packetId,
                "PAY_DATETIME", fmt(t.close));
    }

    Map<String, Object> json(Reservation r) {
        return map("ID", r.id, "LOCK_ID", r.lockId, "STATUS", r.status, "ADD_TIME", fmt(r.add), "END_TIME", fmt(r.end));
    }

    Map<String, Object> json(Order o) {
        return map("AMOUNT", money(o.amount), "ORDER_NUM", o.order, "STATUS", o.status, "PAY_TYPE", o.payType,
                "ITEM_NAME", o.itemName, "END_TIME", o.endTime);
    }

    Map<String, Object> json(Packet p) {
        return map("ID", p.id, "GET_TIME", p.getTime, "AMOUNT", p.amount, "PACKETNAME", p.name, "SEND_DATE", p.sendDate);
    }

    static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> f) {
        int limit = Math.max(1, (int) num(f.get("limit")) == 0 ? 20 : (int) num(f.get("limit")));
        int page = Math.max(1, (int) num(f.get("page")));
        int from = Math.min(all.size(), (page - 1) * limit);
        Map<String, Object> r = ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))));
        // "total" is the number of pages (MyTripActivityPresenter / RechargeHistoryActivityPresenter)
        r.put("params", map("total", (all.size() + limit - 1) / limit, "count", all.size()));
        return r;
    }

    // ---- trips ----

    /** Ends a trip: times, distance (metres in, km kept), cost from duration, red packet, path. */
    void finish(Trip t, Date close, double metres, JsonArray path, boolean charge) {
        t.close = close;
        t.status = "30";
        t.seconds = (int) Math.max(0, (close.getTime() - t.open.getTime()) / 1000);
        t.km = round(metres / 1000, 3);
        t.cost = Math.max(1, (int) Math.ceil(t.seconds / 1800.0)) * price;
        if (path != null) t.path = path;
        Bike b = bikes.get(t.lockId);
        if (b != null && t.path.size() > 0) {
            JsonObject last = t.path.get(t.path.size() - 1).getAsJsonObject();
            b.lat = num(last.get("latitude").getAsString());
            b.lng = num(last.get("longitude").getAsString());
        }
        if (!charge) return;
        users.get(t.userId).balance -= t.cost;
        if (b != null && b.packet) {
            b.packet = false;
            t.packetId = addPacket(t.userId, "骑行红包", money(b.packetAmount), fmt(close)).id;
        }
    }

    static JsonArray parsePath(String path) {
        try {
            JsonElement e = JsonParser.parseString(path == null ? "[]" : path);
            JsonArray out = new JsonArray();
            for (JsonElement p : e.getAsJsonArray()) {
                JsonObject o = p.getAsJsonObject();
                if (o.has("latitude") && o.has("longitude")) out.add(o);
            }
            return out;
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    // ---- the API ----

    synchronized Map<String, Object> call(String route, Map<String, String> f, String token) {
        // identity() posts the User bean as a field map, so its id may come as USERID/userId
        String userId = f.containsKey("userid") ? f.get("userid") : first(f, "USERID", "userId");
        User u = userId == null ? null : users.get(userId);
        if (offline(u, token)) return offline();
        if (u == null && !OPEN_ROUTES.contains(route)) return fail("用户不存在");
        switch (route) {
            case "user/login": {
                User x = byPhone(f.get("username"));
                if (x == null || x.password == null || !x.password.equals(f.get("password"))) return fail("用户名或密码错误");
                return ok(json(x));
            }
            case "user/register": {
                String name = f.get("username"), pw = f.get("password");
                if (name == null || name.isEmpty() || pw == null || pw.isEmpty()) return fail("用户名和密码不能为空");
                if (byPhone(name) != null) return fail("用户已存在");
                User x = newUser(name.matches("1\\d{10}") ? name : null);
                x.userName = name;
                x.password = pw;
                return ok(json(x));
            }
            case "hb/logout":
                if (u != null) u.token = null;
                return ok();
            case "user/verify": {
                String mobile = f.get("mobile");
                String err = checkCode(mobile, f.get("code"));
                if (err != null) return fail(err);
                User x = byPhone(mobile);
                if (x == null) x = newUser(mobile);
                x.token = hex(32).toLowerCase();
                return ok(map("USERID", x.id, "TOKEN", x.token));
            }
            case "user/info":
                return ok(json(u));
            case "user/version":
                return ok(versionName);
            case "user/identity":
                return identity(f);
            case "user/token":
                return ok(map("USERID", u.id, "TOKEN", u.token == null ? "" : u.token));
            case "user/keep": {
                Reservation r = reservationOfUser(u.id);
                return r == null ? ok() : ok(json(r));
            }
            case "user/reserve":
                return reserve(u, f.get("lockid"));
            case "user/cancel": {
                for (Reservation r : reservations)
                    if (r.id.equals(f.get("id")) && r.userId.equals(u.id) && valid(r)) {
                        r.status = "1";
                        return ok(json(r));
                    }
                return fail("预约不存在或已失效");
            }
            case "user/mobile":
                return mobile(u, f);
            case "user/order": {
                Trip t = trip(u.id, f.get("order"));
                return t == null ? fail("订单不存在") : ok(json(t));
            }
            case "user/list": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (Trip t : trips) if (t.userId.equals(u.id)) all.add(0, json(t));
                return page(all, f);
            }
            case "user/payment":
                if (!"30".equals(u.status) && !"70".equals(u.status)) return fail("未缴纳押金");
                return ok(map("pay_id", u.payId, "pay_name", u.payName, "amount", u.mortgage, "pay_type", u.payType));
            case "wx/unified": {
                for (Order o : orders)
                    if (o.order.equals(f.get("order"))) {
                        if ("20".equals(o.status)) return fail("订单已支付");
                        // The payment request here carries a fixed app id and a random hex sign
                        // that is computed from none of the other fields, unlike WeChat Pay, whose
                        // unified order returns a prepay id issued by the provider and signs the
                        // request's fields.
                        return ok(map("payreq", map("appid", "YOUR_WX_APP_ID", "partnerid", "1900000109",
                                "prepayid", "wx" + hex(28).toLowerCase(), "noncestr", hex(16).toLowerCase(),
                                "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                                "package", "Sign=WXPay", "sign", hex(32))));
                    }
                return fail("订单不存在");
            }
            case "user/deposit": {
                int amount = (int) num(f.get("amount"));
                if (amount <= 0) return fail("充值金额不正确");
                return ok(json(newOrder(u, false, amount, "余额充值")));
            }
            case "user/mortgage":
                if ("30".equals(u.status)) return fail("押金已缴纳");
                if ("70".equals(u.status)) return fail("押金退款审核中");
                u.status = "20";
                return ok(json(newOrder(u, true, mortgageAmount, "押金")));
            case "user/recharge": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (Order o : orders) if (o.userId.equals(u.id)) all.add(0, json(o));
                return page(all, f);
            }
            case "lock/ready": {
                String err = bikeBlocked(bikes.get(f.get("lockid")), u.id);
                return err != null ? fail(err) : ok(map("lockid", f.get("lockid"), "mac", bikes.get(f.get("lockid")).mac));
            }
            case "lock/open":
                return open(u, f.get("lockid"));
            case "lock/confirm": {
                Trip t = trip(u.id, f.get("order"));
                return t == null || !"20".equals(t.status) ? fail("订单不存在") : ok(t.order);
            }
            case "lock/close":
            case "user/alert": {
                Trip t = trip(u.id, f.get("order"));
                if (t == null) return fail("订单不存在");
                if ("20".equals(t.status)) {
                    t.image = f.get("image");
                    t.type = f.get("type");
                    finish(t, new Date(), num(f.get("distance")), parsePath(f.get("path")), true);
                }
                return ok(json(t));
            }
            case "lock/path": {
                Trip t = trip(u.id, f.get("order"));
                if (t == null) return fail("订单不存在");
                List<Object> points = new ArrayList<>();
                for (JsonElement e : t.path) {
                    JsonObject o = e.getAsJsonObject();
                    points.add(map("latitude", o.get("latitude").getAsString(), "longitude", o.get("longitude").getAsString(),
                            "speed", o.has("speed") && !o.get("speed").isJsonNull() ? o.get("speed").getAsString() : "0"));
                }
                return ok(points);
            }
            case "lock/mac": {
                Bike b = bikes.get(f.get("lockid"));
                String err = bikeBlocked(b, u.id);
                return err != null ? fail(err) : ok(b.mac);
            }
            case "user/feedback": {
                if (f.get("type") == null || f.get("type").isEmpty()) return fail("请选择反馈类型");
                if (!bikes.containsKey(f.get("lockid"))) return fail("车辆编号不存在");
                feedbacks.add(new LinkedHashMap<String, Object>(f));
                Map<String, Object> r = ok();
                r.put("message", "提交成功");
                return r;
            }
            case "user/work": {
                boolean known = false;
                for (Map<String, Object> w : workTypes) known |= w.get("ID").equals(f.get("type"));
                if (!known) return fail("请选择身份类型");
                if (f.get("image") == null || f.get("image").isEmpty()) return fail("请上传证件照片");
                u.workType = f.get("type");
                u.workPermit = f.get("image");
                u.workCheck = "1";
                u.workRemark = "";
                return ok();
            }
            case "work/type":
                return ok(workTypes);
            case "user/refund":
                if (ridingTrip(u.id, null) != null) return fail("您有未结束的行程");
                if ("70".equals(u.status)) return fail("退款审核中，请勿重复申请");
                if (!"30".equals(u.status)) return fail("未缴纳押金");
                u.status = "70";
                if (f.get("pay_id") != null) u.payId = f.get("pay_id");
                if (f.get("pay_name") != null) u.payName = f.get("pay_name");
                if (f.get("pay_type") != null) u.payType = f.get("pay_type");
                return ok("退款申请已提交");
            case "user/packet":
                for (Packet p : packets)
                    if (p.id.equals(f.get("packet")) && p.userId.equals(u.id)) {
                        if (p.getTime != null && !p.getTime.isEmpty()) return fail("红包已领取");
                        p.getTime = fmt(new Date());
                        u.balance += num(p.amount);
                        return ok(json(p));
                    }
                return fail("红包不存在");
            case "user/packets": {
                List<Object> list = new ArrayList<>();
                for (Packet p : packets) if (p.userId.equals(u.id) && (p.getTime == null || p.getTime.isEmpty())) list.add(json(p));
                return ok(list);
            }
            case "test/start":
            case "test/biking":
            case "test/stop": {
                Trip t = route.equals("test/start") ? newTestRide(u.id) : testRides.get(f.get("pid"));
                if (t == null || !t.userId.equals(u.id)) return fail("测试骑行不存在");
                if (!"20".equals(t.status)) return fail("测试骑行已结束");
                t.path.add(new Gson().toJsonTree(map("latitude", f.get("latitude"), "longitude", f.get("longitude"),
                        "speed", f.get("speed"))));
                if (route.equals("test/stop")) {
                    t.status = "30";
                    t.close = new Date();
                }
                return ok(t.order);
            }
            case "user/check":
                return ok();
            case "user/invite":
                return ok(map("inviter", inviterDays, "invitee", inviteeDays, "number", String.valueOf(u.invited),
                        "url", baseUrl + "invite.php?code=" + u.id));
            case "user/message": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> m : messages)
                    if ("".equals(m.get("userid")) || u.id.equals(m.get("userid")))
                        list.add(map("id", m.get("id"), "title", m.get("title"), "content", m.get("content"), "time", m.get("time")));
                Collections.reverse(list);
                return ok(list);
            }
            default:
                return null;
        }
    }

    /** The token rule: a non-empty "token" header that is not the user's current token. */
    static boolean offline(User u, String token) {
        return u != null && token != null && !token.isEmpty() && !token.equals(u.token);
    }

    static Map<String, Object> offline() {
        Map<String, Object> r = fail("账号下线");
        r.put("code", 400);
        return r;
    }

    /** Stores an uploaded image; data[0] is the path the app sends on and GET serves back. */
    synchronized Map<String, Object> upload(String prefix, byte[] data, Map<String, String> f, String token) {
        if (offline(users.get(f.get("userid")), token)) return offline();
        if (data == null || data.length == 0) return fail("上传的文件为空");
        String name = prefix + "_" + (uploads.size() + 1) + ".png";
        uploads.put(name, data);
        return ok("upload/" + name);
    }

    synchronized byte[] file(String name) {
        return uploads.get(name);
    }

    String checkCode(String mobile, String code) {
        String sent = mobile == null ? null : smsCodes.get(mobile);
        if (sent == null) return "请先获取验证码";
        return sent.equals(code) ? null : "验证码错误";
    }

    Order newOrder(User u, boolean deposit, double amount, String name) {
        Order o = new Order();
        o.order = orderNumber(new Date());
        o.userId = u.id;
        o.deposit = deposit;
        o.amount = amount;
        o.itemName = name;
        orders.add(o);
        return o;
    }

    Map<String, Object> identity(Map<String, String> f) {
        User u = users.get(first(f, "USERID", "userId"));
        if (u == null) return fail("用户不存在");
        String name = first(f, "FULLNAME", "fullName"), number = first(f, "ID_NUMBER", "idNumber");
        if (name == null || name.isEmpty() || number == null || number.isEmpty()) return fail("请填写姓名和身份证号");
        if ("3".equals(u.idCheck)) return fail("已通过实名认证");
        u.fullName = name;
        u.idNumber = number;
        u.address = first(f, "ADDRESS", "address");
        u.province = first(f, "PROVINCE", "province");
        u.prefecture = first(f, "PREFECTURE", "prefecture");
        u.county = first(f, "COUNTY", "county");
        u.region = first(f, "REGION", "region");
        u.frontSide = first(f, "FRONT_SIDE", "frontSide");
        u.backSide = first(f, "BACK_SIDE", "backSide");
        u.idPhoto = first(f, "ID_PHOTO", "idPhoto");
        u.idCheck = "1";
        u.remarks = "";
        return ok(json(u));
    }

    static String first(Map<String, String> f, String a, String b) {
        return f.containsKey(a) ? f.get(a) : f.get(b);
    }

    /** m=mobile: verificatePhone (current phone, gives a change token) or resetPhone (new phone + token). */
    Map<String, Object> mobile(User u, Map<String, String> f) {
        String mobile = f.get("mobile");
        String err = checkCode(mobile, f.get("code"));
        if (err != null) return fail(err);
        if (!f.containsKey("token")) {
            if (!mobile.equals(u.phone)) return fail("请先验证原手机号");
            u.changeToken = hex(16).toLowerCase();
            return ok(u.changeToken);
        }
        if (u.changeToken == null || !u.changeToken.equals(f.get("token"))) return fail("请先验证原手机号");
        User other = byPhone(mobile);
        if (other != null && other != u) return fail("该手机号已被使用");
        u.phone = mobile;
        u.userName = mobile;
        u.changeToken = null;
        return ok(mobile);
    }

    Map<String, Object> reserve(User u, String lockId) {
        if (!"30".equals(u.status)) return fail("请先缴纳押金");
        if (ridingTrip(u.id, null) != null) return fail("您有未结束的行程");
        if (reservationOfUser(u.id) != null) return fail("您已预约了一辆车");
        String err = bikeBlocked(bikes.get(lockId), u.id);
        if (err != null) return fail(err);
        return ok(json(newReservation(u.id, lockId, new Date())));
    }

    Map<String, Object> open(User u, String lockId) {
        Trip riding = ridingTrip(u.id, null);
        if (riding != null) {
            return riding.lockId.equals(lockId) ? ok(map("order", riding.order, "time", fmt(riding.open)))
                    : fail("您有未结束的行程");
        }
        if (!"30".equals(u.status)) return fail("请先缴纳押金");
        if (!"3".equals(u.idCheck)) return fail("请先完成实名认证");
        String err = bikeBlocked(bikes.get(lockId), u.id);
        if (err != null) return fail(err);
        Reservation r = reservationOfBike(lockId);
        if (r != null) r.status = "3";
        Trip t = newTrip(u.id, lockId, new Date());
        return ok(map("order", t.order, "time", fmt(t.open)));
    }

    /** Test hook: the payment provider reports the order paid. */
    synchronized boolean markPaid(String orderNum) {
        for (Order o : orders)
            if (o.order.equals(orderNum) && !"20".equals(o.status)) {
                User u = users.get(o.userId);
                o.status = "20";
                o.endTime = fmt(new Date());
                if (o.payType == null) o.payType = "alipay";
                if (o.deposit) {
                    u.status = "30";
                    u.mortgage = money(o.amount);
                    u.payType = o.payType;
                    if (u.payId == null) u.payId = u.phone;
                    if (u.payName == null) u.payName = u.fullName == null ? u.phone : u.fullName;
                } else {
                    u.balance += o.amount;
                }
                return true;
            }
        return false;
    }

    // ---- SMS ----

    synchronized Map<String, Object> sms(String m, Map<String, String> f) {
        String mobile = f.get("mobile");
        if ("last".equals(m)) {
            String code = mobile == null ? null : smsCodes.get(mobile);
            return code == null ? fail("没有发送给该号码的验证码") : ok(code);
        }
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail("手机号码不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        // The code is only stored and printed to standard output, and the "last" method hands it
        // back; no text message goes to the number, unlike a real SMS service, which delivers the
        // code to the phone.
        System.out.println("SMS code for " + mobile + ": " + code);
        Map<String, Object> r = ok();
        r.put("message", "发送成功");
        return r;
    }

    // ---- trace cloud ----

    void track(String entity, double lat, double lng, long sec, boolean moveBike) {
        List<double[]> list = tracks.get(entity);
        if (list == null) tracks.put(entity, list = new ArrayList<>());
        list.add(new double[]{lat, lng, sec});
        Bike b = bikes.get(entity);
        if (moveBike && b != null) {
            b.lat = lat;
            b.lng = lng;
        }
    }

    synchronized Map<String, Object> trace(String m, Map<String, String> f) {
        Map<String, Object> r = map("status", 0, "message", "成功");
        if ("track".equals(m)) {
            if (f.get("entity_name") == null) return map("status", 1, "message", "缺少 entity_name");
            track(f.get("entity_name"), num(f.get("latitude")), num(f.get("longitude")), (long) num(f.get("loc_time")), true);
            return r;
        }
        int size = Math.max(1, (int) num(f.get("page_size")) == 0 ? 100 : (int) num(f.get("page_size")));
        int from = (Math.max(1, (int) num(f.get("page_index"))) - 1) * size;
        if ("around".equals(m)) {
            double lat = num(f.get("latitude")), lng = num(f.get("longitude")), radius = num(f.get("radius"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Bike b : bikes.values()) {
                double d = metres(lat, lng, b.lat, b.lng);
                if (d > radius) continue;
                found.add(map("entity_name", b.lockId, "entity_desc", b.desc == null ? "" : b.desc,
                        "columns", map("bike_packet", b.packet ? "1" : "0",
                                "bike_riding", ridingTrip(null, b.lockId) != null ? "1" : "0",
                                "bike_status", b.normal ? "1" : "0",
                                "bike_reserve", reservationOfBike(b.lockId) != null ? "1" : "0"),
                        "latest_location", map("latitude", b.lat, "longitude", b.lng, "distance", round(d, 1))));
            }
            found.sort((a, b) -> Double.compare((Double) ((Map<?, ?>) a.get("latest_location")).get("distance"),
                    (Double) ((Map<?, ?>) b.get("latest_location")).get("distance")));
            r.put("total", found.size());
            r.put("entities", new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))));
            return r;
        }
        if ("history".equals(m)) {
            long start = (long) num(f.get("start_time")), end = (long) num(f.get("end_time"));
            List<double[]> in = new ArrayList<>();
            List<double[]> all = tracks.get(f.get("entity_name"));
            if (all != null) for (double[] p : all) if (p[2] >= start && p[2] <= end) in.add(p);
            in.sort((a, b) -> Double.compare(a[2], b[2]));
            double distance = 0;
            for (int i = 1; i < in.size(); i++) distance += metres(in.get(i - 1)[0], in.get(i - 1)[1], in.get(i)[0], in.get(i)[1]);
            List<Object> points = new ArrayList<>();
            for (double[] p : in.subList(Math.min(from, in.size()), Math.min(from + size, in.size())))
                points.add(map("latitude", p[0], "longitude", p[1], "loc_time", (long) p[2]));
            r.put("total", in.size());
            r.put("distance", round(distance, 1));
            r.put("points", points);
            return r;
        }
        return map("status", 1, "message", "未知的方法 " + m);
    }
}
