/*
 * Part of the stand-in server (stubs/server): the backend's state (users with MD5 passwords,
 * sessions, SMS codes, genuine codes and their queries, scan records, app versions) and the answer
 * to each path the app calls, computed from that state and from what the request sends.
 */
package com.zalrobex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backend {

    public static class User {
        public String loginName;
        public String md5Password;
        public String nickName = "";
        public String mobile = "";
        public int isBindMobile;
        public int isBindWeiXin;
        public String unionId = "";
        /** The profile: Gender (1 male, 2 female), Birthday, Email, Address, LikeCategory, BuyType... */
        public final Map<String, String> profile = new HashMap<String, String>();
    }

    /** A product whose anti-counterfeit codes the backend issued. */
    public static class Product {
        public final String name;
        public final String corp;
        public final String spec;

        public Product(String name, String corp, String spec) {
            this.name = name;
            this.corp = corp;
            this.spec = spec;
        }
    }

    public static class Scan {
        public final String code;
        public final String user;
        public final long time;
        public final Product product;

        public Scan(String code, String user, long time, Product product) {
            this.code = code;
            this.user = user;
            this.time = time;
            this.product = product;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, String> sessions = new HashMap<String, String>();
    /** The last SMS code sent to each mobile number. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    /** WeChat's side: the codes it handed out and the access tokens they became. */
    public final Map<String, String> weixinTokens = new HashMap<String, String>();
    /** The genuine codes: code -> product. */
    public final Map<String, Product> genuineCodes = new HashMap<String, Product>();
    public final List<Scan> scans = new ArrayList<Scan>();
    /** Commodity data by EAN code: firm, address, item, brand, specification. */
    public final Map<String, String[]> eans = new HashMap<String, String[]>();
    /** Codes whose product comes with a coupon: code -> coupon id. */
    public final Map<String, String> coupons = new HashMap<String, String>();
    /** Coupons received: "session user|coupon id|code". */
    public final List<String> received = new ArrayList<String>();
    /** A brand: its members collect points by scanning and exchange them for prizes. */
    public static class Brand {
        public final String cid;
        public final String name;
        /** Where its own accounts sign in (a picture shown for the web login), "" for auto-linking. */
        public final String jfwImg;
        public final List<String[]> prizes = new ArrayList<String[]>();
        public String activityTitle = "";
        public String activityDetail = "";
        public String activityImages = "";
        /** Its mall page and service phone, shown with the result of its codes. */
        public String mall = "";
        public String phone = "";
        /** The messages it sends its members: id, title, detail. */
        public final List<String[]> messages = new ArrayList<String[]>();

        public Brand(String cid, String name, String jfwImg) {
            this.cid = cid;
            this.name = name;
            this.jfwImg = jfwImg;
        }
    }

    /** The brands' messages each member has read: "user|message id". */
    public final java.util.Set<String> readMessages = new java.util.HashSet<String>();
    public final Map<String, Brand> brands = new LinkedHashMap<String, Brand>();
    /** Points: user -> cid -> balance; and their history, user -> "cid|date|amount|way|got or spent". */
    public final Map<String, Map<String, Integer>> points = new HashMap<String, Map<String, Integer>>();
    public final List<String> pointLog = new ArrayList<String>();
    /** Device statistics received: the path and the fields. */
    public final List<String> statistics = new ArrayList<String>();
    /** Fake-product reports received: the fields and the picture's size. */
    public final List<String> fakeReports = new ArrayList<String>();
    /** Opinions sent from the feedback screen. */
    public final List<String> feedback = new ArrayList<String>();
    /** Query reports received: "code|search sn". */
    public final List<String> reports = new ArrayList<String>();
    /** The brands (cid) each user has linked. */
    public final Map<String, List<String>> links = new HashMap<String, List<String>>();
    /** The newest version of the app, and where its package is. */
    public int latestVersion = 1;
    public int updateType;
    public byte[] latestPackage = "not an android package".getBytes();

    public Backend() {
        reset();
    }

    public synchronized void reset() {
        users.clear();
        sessions.clear();
        smsCodes.clear();
        weixinTokens.clear();
        genuineCodes.clear();
        scans.clear();
        eans.clear();
        coupons.clear();
        received.clear();
        reports.clear();
        feedback.clear();
        fakeReports.clear();
        readMessages.clear();
        brands.clear();
        points.clear();
        pointLog.clear();
        statistics.clear();
        Brand teaBrand = new Brand("1", "杭州茶业有限公司", "");
        teaBrand.prizes.add(new String[]{"11", "茶具套装", "100", "5", "80", "prize11.png,prize11b.png", "青瓷茶具一套"});
        teaBrand.prizes.add(new String[]{"12", "茶叶罐", "30", "0", "20", "prize12.png", "锡制茶叶罐"});
        teaBrand.prizes.add(new String[]{"13", "试饮装", "10", "50", "5", "prize13.png", "龙井试饮装一份"});
        teaBrand.activityTitle = "春茶节";
        teaBrand.activityDetail = "扫码即送积分";
        teaBrand.activityImages = "act1.png,act2.png";
        teaBrand.mall = "http://m.scan.example/mall/1";
        teaBrand.phone = "4000000001";
        teaBrand.messages.add(new String[]{"m1", "新茶上市", "明前龙井到货"});
        teaBrand.messages.add(new String[]{"m2", "春茶节", "扫码即送积分，积分可换茶具"});
        brands.put("1", teaBrand);
        Brand milkBrand = new Brand("2", "内蒙古乳业有限公司", "jfw2.png");
        milkBrand.mall = "http://m.scan.example/mall/2";
        milkBrand.phone = "4000000002";
        milkBrand.messages.add(new String[]{"m3", "新品纯牛奶", "草原牧场直送"});
        brands.put("2", milkBrand);
        links.clear();
        latestVersion = 1;
        updateType = 0;
        Product tea = new Product("龙井茶", "杭州茶业有限公司", "250g");
        genuineCodes.put("1234567890123456", tea);
        genuineCodes.put("6543210987654321", new Product("纯牛奶", "内蒙古乳业有限公司", "250ml×12"));
        coupons.put("6543210987654321", "C100");
        eans.put("6901234567892", new String[]{"杭州茶业有限公司", "浙江省杭州市西湖区", "龙井茶", "西湖", "250g"});
        eans.put("69012345", new String[]{"内蒙古乳业有限公司", "内蒙古呼和浩特市", "纯牛奶", "草原", "250ml"});
    }

    public User addUser(String loginName, String password, String nickName) {
        User u = new User();
        u.loginName = loginName;
        u.md5Password = md5(password);
        u.nickName = nickName;
        u.mobile = loginName;
        u.isBindMobile = 1;
        users.put(loginName, u);
        return u;
    }

    /** The user a request's session belongs to, or null. */
    public User sessionUser(Request r) {
        String name = sessions.get(r.get("SessionID").isEmpty() ? r.get("MemberID") : r.get("SessionID"));
        return name == null ? null : users.get(name);
    }

    Object answer(Request r) throws Exception {
        String p = r.path;
        if (p.endsWith("/base/UpdateVersion")) {
            return updateVersion(r);
        } else if (p.equals("/download/kankanba.apk")) {
            return latestPackage;
        } else if (p.endsWith("/pwr/UserLogin")) {
            return userLogin(r);
        } else if (p.endsWith("/sms/SendSMS")) {
            return sendSms(r);
        } else if (p.endsWith("/mbr/PersonInfo")) {
            User u = sessionUser(r);
            if (u == null) {
                return new JSONObject().put("State", 2).put("Msg", "请先登录");
            }
            JSONObject data = new JSONObject(u.profile).put("Mobile", u.mobile).put("NickName", u.nickName);
            return new JSONObject().put("State", 1).put("Data", data);
        } else if (p.endsWith("/mbr/EditPersonInfo")) {
            User u = sessionUser(r);
            if (u == null) {
                return new JSONObject().put("State", 3).put("Msg", "请先登录");
            }
            for (String key : new String[]{"Gender", "Birthday", "Email", "Address", "LikeCategory", "BuyType"}) {
                if (r.fields.containsKey(key)) {
                    u.profile.put(key, r.get(key));
                }
            }
            if (r.fields.containsKey("NickName")) {
                u.nickName = r.get("NickName");
            }
            return new JSONObject().put("State", 1).put("Msg", "更新成功");
        } else if (p.endsWith("/Handler/User.ashx") && r.get("action").startsWith("Per")) {
            // the older profile screens: PerInfomation (by phone number) and PerfectInformation
            User u = users.get(r.get("phoneNumber"));
            if (u == null) {
                return new JSONObject().put("Statu", 2).put("State", 2).put("Data", "").put("Msg", "用户不存在");
            }
            u.nickName = r.fields.containsKey("nickName") ? r.get("nickName") : u.nickName;
            for (String[] key : new String[][]{{"gender", "Gender"}, {"birthday", "Birthday"}, {"city", "Address"},
                    {"likeCategory", "LikeCategory"}, {"buyWay", "BuyType"}}) {
                if (r.fields.containsKey(key[0])) {
                    u.profile.put(key[1], r.get(key[0]));
                }
            }
            return new JSONObject().put("Statu", 1).put("State", 1).put("Data", "user:" + u.loginName)
                    .put("Msg", "提交成功");
        } else if (p.endsWith("/sys/AddOpinionFeedBack")) {
            if (r.get("Content").trim().isEmpty()) {
                return new JSONObject().put("State", 2).put("Msg", "内容为空");
            }
            feedback.add(r.get("Content"));
            return new JSONObject().put("State", 1).put("Msg", "提交成功");
        } else if (p.endsWith("/srv/partnerMessageDownload.do")) {
            JSONArray partners = new JSONArray();
            for (String[] partner : new String[][]{{"杭州茶业", "tea.example"}, {"内蒙古乳业", "milk.example"}}) {
                partners.put(new JSONObject().put("CopName", enc(partner[0]))
                        .put("ImgUrl", "http://images.example/" + partner[1] + ".png").put("CopUrl", partner[1]));
            }
            return partners;
        } else if (p.endsWith("/Account/GetUserInfo.do") || p.endsWith("/Account/CompleteUserInfo.do")) {
            User u = stateUser(r);
            if (u == null) {
                return new JSONObject().put("ResultId", 9);
            }
            if (p.endsWith("CompleteUserInfo.do")) {
                for (String key : new String[]{"UserName", "Gender", "MobileTel", "ProvinceId", "CityId", "DistrictId",
                        "Address", "PostCode"}) {
                    u.profile.put(key, r.get(key));
                }
                return new JSONObject().put("ResultId", 1);
            }
            JSONObject reply = new JSONObject().put("ResultId", 1);
            for (String key : new String[]{"UserName", "Gender", "MobileTel", "ProvinceId", "CityId", "DistrictId",
                    "Address", "PostCode"}) {
                reply.put(key, u.profile.containsKey(key) ? u.profile.get(key) : "");
            }
            return reply;
        } else if (p.endsWith("/Integral/GetBarCodeQueryRecordsForApp")) {
            return records(r);
        } else if (p.endsWith("/Handler/CodeRecord.ashx")) {
            return codeRecords(r);
        } else if (p.equals("/upload/fakereport")) {
            return fakeReport(r);
        } else if (p.startsWith("/images/") || p.startsWith("/head/") || p.endsWith(".png")) {
            return image(p);
        } else if (p.startsWith("/api/statis/")) {
            statistics.add(p + " " + new java.util.TreeMap<String, String>(r.fields));
            // the answer counts the reports kept for this install
            int reports = 0;
            for (String report : statistics) {
                reports += report.startsWith(p + " ") ? 1 : 0;
            }
            return new JSONObject().put("State", 1).put("Reports", reports);
        } else if (p.endsWith("/Handler/User.ashx") && "AssignId".equals(r.get("action"))) {
            return new JSONObject().put("Statu", 1).put("Data", new JSONObject().put("userId", "U" + (users.size() + 1000)));
        } else if (p.endsWith("/srv/VersonUpdate.do")) {
            int current = (int) Double.parseDouble(r.get("Version").isEmpty() ? "0" : r.get("Version"));
            return latestVersion > current
                    ? new JSONObject().put("State", 1).put("Url", "http://update.example:8080/download/kankanba.apk")
                    : new JSONObject().put("State", 2);
        } else if (p.contains("/mscjf/") && stateUser(r) == null) {
            return new JSONObject().put("ResultId", 9);
        } else if (p.endsWith("/Common/GetQueriedCorpInfo.do")) {
            return corpInfo(r);
        } else if (p.endsWith("/Promotions/CorpActivityInfo.do")) {
            Brand b = brands.get(r.get("CID"));
            return b == null ? new JSONObject().put("ResultId", -1) : new JSONObject().put("ResultId", 1)
                    .put("Title", b.activityTitle).put("Detail", b.activityDetail).put("CorpName", enc(b.name))
                    .put("CorpImgUrl", "brand" + b.cid + ".png").put("ImgUrlBig", b.activityImages)
                    .put("ImgUrlSmall", b.activityImages);
        } else if (p.endsWith("/Message/AllCorpMessage.do") || p.endsWith("/Message/MessageDetail.do")) {
            // a member gets the messages of the brands linked (of one brand, where CID names it)
            User u = stateUser(r);
            JSONArray data = new JSONArray();
            for (Brand b : brands.values()) {
                if (!linked(u, b.cid) || !(r.get("CID").isEmpty() || r.get("CID").equals(b.cid))) {
                    continue;
                }
                for (String[] m : b.messages) {
                    JSONObject item = new JSONObject().put("MessageId", m[0]).put("CID", b.cid).put("Title", enc(m[1]))
                            .put("CorpName", enc(b.name)).put("CorpImgUrl", "brand" + b.cid + ".png");
                    if (p.endsWith("MessageDetail.do") && m[0].equals(r.get("MessageId"))) {
                        readMessages.add(u.loginName + "|" + m[0]);
                        return item.put("ResultId", 1).put("Detail", enc(m[2]));
                    }
                    data.put(item);
                }
            }
            return p.endsWith("MessageDetail.do") ? new JSONObject().put("ResultId", -1) : page(data, r);
        } else if (p.contains("/Wealth/")) {
            return wealth(p, r);
        } else if (p.endsWith("/Prize/PrizeList.do") || p.endsWith("/Prize/PrizeDetail.do")) {
            return prizes(p, r);
        } else if (p.endsWith("/Account/VerifyPassword.do")) {
            return new JSONObject().put("ResultId",
                    stateUser(r).md5Password.equalsIgnoreCase(r.get("InputPassword")) ? 1 : 3);
        } else if (p.endsWith("/Prize/ExchangePrize.do")) {
            return exchange(r);
        } else if (p.endsWith("/pwr/CheckNickName")) {
            for (User u : users.values()) {
                if (u.nickName.equals(r.get("NickName"))) {
                    return new JSONObject().put("State", 2).put("Msg", "昵称已被使用");
                }
            }
            return new JSONObject().put("State", 1).put("Msg", "昵称可用");
        } else if (p.endsWith("/pwr/RegisterUser")) {
            return registerUser(r);
        } else if (p.endsWith("/pwr/UpdatePassword")) {
            return updatePassword(r);
        } else if (p.endsWith("/BindWithThirdParty")) {
            return bind(r);
        } else if (p.endsWith("/Handler/User.ashx") && "UpdatePassword".equals(r.get("action"))) {
            return handlerUpdatePassword(r);
        } else if (p.endsWith("/Account/ModifyPwd.do")) {
            User u = stateUser(r);
            if (u == null) {
                return new JSONObject().put("ResultId", 9);
            }
            if (!u.md5Password.equalsIgnoreCase(r.get("OldPassword"))) {
                return new JSONObject().put("ResultId", 4);
            }
            u.md5Password = r.get("NewPassword");
            return new JSONObject().put("ResultId", 1);
        } else if (p.endsWith("/BarCode/RelaCorpAccount.do")) {
            if (stateUser(r) == null) {
                return new JSONObject().put("ResultId", 9);
            }
            // the brand's own accounts: the password is the account name reversed
            String name = r.get("JfwLoginName");
            if (name.isEmpty() || !new StringBuilder(name).reverse().toString().equals(r.get("JfwPassword"))) {
                return new JSONObject().put("ResultId", 3);
            }
            return link(r);
        } else if (p.equals("/sns/oauth2/access_token")) {
            String token = UUID.randomUUID().toString();
            weixinTokens.put(token, "wx-" + r.get("code"));
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("openid", "openid-" + r.get("code")).put("scope", "snsapi_userinfo");
        } else if (p.equals("/sns/userinfo")) {
            String user = weixinTokens.get(r.get("access_token"));
            if (user == null) {
                return new JSONObject().put("errcode", 40001).put("errmsg", "invalid token");
            }
            return new JSONObject().put("openid", r.get("openid")).put("unionid", weixinUnionId)
                    .put("nickname", "微信用户").put("headimgurl", "http://images.example/head/" + weixinUnionId + ".png");
        } else if (p.startsWith("/QueryCount/")) {
            return queryCount();
        } else if (p.equals("/maps/api/geocode/json")) {
            return geocode(r);
        } else if (p.endsWith("/srv/ZalrobexSearch.do")) {
            return zalrobexSearch(r);
        } else if (p.endsWith("/Integral/ScanCode")) {
            return scanCode(r);
        } else if (p.startsWith("/compare/")) {
            return comparePage(p.substring(9));
        } else if (p.startsWith("/coupon/page/")) {
            return "<html><body>优惠券 " + p.substring(13) + "</body></html>";
        } else if (p.endsWith("/coupon/receive")) {
            return couponReceive(r);
        } else if (p.endsWith("/srv/EANSearch.do")) {
            return eanSearch(r);
        } else if (p.endsWith("/srv/EANCorrect.do")) {
            return eanCorrect(r);
        } else if (p.endsWith("/srv/reportSearch.do")) {
            reports.add(r.get("code") + "|" + r.get("SearchSN"));
            return new JSONObject().put("ResultId", 1);
        } else if (p.endsWith("/Common/IsAccountRelaCorp.do")) {
            User u = stateUser(r);
            return new JSONObject().put("ResultId", u == null ? 9 : linked(u, r.get("CID")) ? 1 : 2);
        } else if (p.endsWith("/BarCode/AutoRegisterAndRelaCorpAccount.do")) {
            return link(r);
        }
        return null;
    }

    private JSONObject updateVersion(Request r) throws Exception {
        int current = r.getInt("CurrentVision", 0);
        JSONObject reply = new JSONObject();
        if (latestVersion > current) {
            JSONObject data = new JSONObject();
            data.put("Version", latestVersion);
            data.put("DownloadUrl", "http://update.example:8080/download/kankanba.apk");
            data.put("UpdateType", updateType);
            reply.put("State", 1).put("Msg", "新版本 " + latestVersion + " 已发布").put("Data", data);
        } else {
            reply.put("State", 2).put("Msg", "已是最新版本");
        }
        return reply;
    }

    private JSONObject userLogin(Request r) throws Exception {
        String name = r.get("LoginName");
        User u = users.get(name);
        for (User other : users.values()) {
            if (u == null && !name.isEmpty() && name.equals(other.unionId)) {
                u = other;
            }
        }
        JSONObject reply = new JSONObject().put("Data", "");
        if (u == null) {
            return reply.put("State", 3).put("Msg", "账号不存在");
        }
        boolean thirdParty = r.getInt("IsThirdPartyLogin", 0) == 1;
        if (!thirdParty && !u.md5Password.equalsIgnoreCase(r.get("LoginPwd"))) {
            return reply.put("State", 2).put("Msg", "账号或密码错误");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, u.loginName);
        reply.put("State", 1).put("Msg", "登录成功");
        reply.put("Data", new JSONObject().put("SessionID", session).put("NickName", u.nickName)
                .put("Mobile", u.mobile));
        reply.put("PersonInfo", new JSONObject().put("IsBindMobile", u.isBindMobile)
                .put("IsBindQQ", 0).put("IsBindWeiBo", 0).put("IsBindWeiXin", u.isBindWeiXin)
                .put("Mobile", u.mobile));
        return reply;
    }

    private JSONObject queryCount() throws Exception {
        String today = day(System.currentTimeMillis());
        int newCount = 0;
        for (Scan s : scans) {
            if (day(s.time).equals(today)) {
                newCount++;
            }
        }
        return new JSONObject().put("AllCount", String.valueOf(scans.size()))
                .put("NewCount", String.valueOf(newCount));
    }

    /** Reverse geocoding: the nearest of the places it knows. */
    private JSONObject geocode(Request r) throws Exception {
        String[] latLng = r.get("latlng").split(",");
        double lat = Double.parseDouble(latLng[0]);
        double lng = Double.parseDouble(latLng[1]);
        Object[][] places = {
                {"中国北京市东城区东长安街", 39.91, 116.40},
                {"中国上海市黄浦区人民大道", 31.23, 121.47},
                {"中国广东省深圳市福田区深南大道", 22.54, 114.06},
                {"中国广东省广州市越秀区府前路", 23.13, 113.26}};
        // Google's Geocoding API needs a key and returns a list of results with address components
        // and geometry, or ZERO_RESULTS where nothing is found. This path ignores any key and
        // always answers OK with a single formatted_address. That address is the nearest of the
        // four places by squared difference in degrees, however far from them the point lies.
        Object[] nearest = places[0];
        double best = Double.MAX_VALUE;
        for (Object[] place : places) {
            double d = Math.pow(lat - (Double) place[1], 2) + Math.pow(lng - (Double) place[2], 2);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        JSONArray results = new JSONArray().put(new JSONObject().put("formatted_address", nearest[0]));
        return new JSONObject().put("status", "OK").put("results", results);
    }

    /** The check of a typed anti-counterfeit code (MainService task 203). */
    private JSONObject zalrobexSearch(Request r) throws Exception {
        String code = r.get("BarCode").trim();
        // the member of the session (a WeChat member has no user name here), else by name
        User u = stateUser(r);
        u = u != null ? u : users.get(r.get("Username"));
        Product product = genuineCodes.get(code);
        int before = queries(code);
        scans.add(new Scan(code, u == null ? "" : u.loginName, System.currentTimeMillis(), product));
        credit(u, code);
        Brand brand = brandOf(code);
        String state;
        String fw;
        if (product == null) {
            state = "2";
            fw = code + " 您查询的码不存在，谨防假冒！";
        } else if (before == 0) {
            state = "1";
            fw = code + " 您查询的是正品，该码首次被查询。";
        } else {
            state = "3";
            fw = code + " 该码已被查询" + (before + 1) + "次，请注意！";
        }
        JSONObject reply = new JSONObject();
        reply.put("State", state);
        reply.put("message", new JSONObject().put("fwMsg", enc(fw)).put("wlMsg", ""));
        reply.put("ProductName", enc(product == null ? "" : product.name));
        reply.put("SearchSN", UUID.randomUUID().toString().substring(0, 8));
        reply.put("CameraFlag", "0");
        reply.put("QueryType", "0");
        reply.put("BeyongdAreas", "0");
        reply.put("CopMallName", enc(product == null ? "" : product.corp + "商城"));
        reply.put("CopMallUrl", brand == null ? "" : brand.mall);
        reply.put("CopTelService", brand == null ? "" : brand.phone);
        reply.put("CFFlag", product == null ? 0 : 1);
        reply.put("JFWeb", 0);
        reply.put("WebImg", "");
        reply.put("isJfSuccess", 0);
        reply.put("Cid", brand == null ? "" : brand.cid);
        reply.put("CorpName", enc(product == null ? "" : product.corp));
        reply.put("Points", brand == null || u == null ? 0 : pointsOf(u.loginName, brand.cid));
        reply.put("CorpLogoSmall", brand == null ? "" : "brand" + brand.cid + ".png");
        return reply;
    }

    /** Points a genuine code's first query earns its member. */
    static final int FIRST_QUERY_POINTS = 10;

    /** The brand of a genuine code: the one named as its product's maker; null for others. */
    private Brand brandOf(String code) {
        Product product = genuineCodes.get(code);
        for (Brand b : brands.values()) {
            if (product != null && b.name.equals(product.corp)) {
                return b;
            }
        }
        return null;
    }

    /** A member's first query of a genuine code credits its brand; the points credited. */
    private int credit(User u, String code) {
        Brand brand = brandOf(code);
        if (brand == null || u == null || queries(code) != 1) {
            return 0;
        }
        addPoints(u.loginName, brand.cid, FIRST_QUERY_POINTS, "扫码");
        return FIRST_QUERY_POINTS;
    }

    /** The user of a session, where the app sends it as UserStateId (the mscjf services). */
    public User stateUser(Request r) {
        String name = sessions.get(r.get("UserStateId"));
        return name == null ? null : users.get(name);
    }

    boolean linked(User u, String cid) {
        List<String> l = links.get(u.loginName);
        return l != null && l.contains(cid);
    }

    private JSONObject link(Request r) throws Exception {
        User u = stateUser(r);
        if (u == null) {
            return new JSONObject().put("ResultId", 9);
        }
        if (!links.containsKey(u.loginName)) {
            links.put(u.loginName, new ArrayList<String>());
        }
        if (!linked(u, r.get("CID"))) {
            links.get(u.loginName).add(r.get("CID"));
        }
        return new JSONObject().put("ResultId", 1);
    }

    /** The check of a scanned code: anti-counterfeit codes (ScanType 1) and commodity codes (2). */
    private JSONObject scanCode(Request r) throws Exception {
        String session = r.get("SessionID");
        if (!session.isEmpty() && !sessions.containsKey(session)) {
            return new JSONObject().put("State", 5).put("Msg", "登录已过期，请重新登录");
        }
        String code = r.get("Barcode").trim();
        Product product = genuineCodes.get(code);
        String[] ean = eans.get(code);
        if (product == null && ean != null) {
            product = new Product(ean[2], ean[0], ean[4]);
        }
        if (product == null) {
            return new JSONObject().put("State", 2).put("Msg", "码不存在");
        }
        User u = sessionUser(r);
        int earned = 0;
        if (r.getInt("IsQuantity", 0) == 1) {
            scans.add(new Scan(code, u == null ? "" : u.loginName, System.currentTimeMillis(), product));
            earned = credit(u, code); // the points announced are those credited
        }
        int count = Math.max(1, queries(code));
        JSONObject reply = new JSONObject().put("State", 1).put("CorpName", product.corp)
                .put("ProductName", product.name).put("Specification", product.spec)
                .put("QueryCount", count).put("Integral", String.valueOf(earned))
                .put("FWMessage", "您查询的" + product.name + "为正品，该码已被查询" + count + "次。")
                .put("BJUrl", "http://m.scan.example/compare/" + code);
        String coupon = coupons.get(code);
        if (coupon != null) {
            reply.put("CouponsInfo", new JSONObject().put("CouponsID", coupon).put("CouponsCaMi", "")
                    .put("CouponsMoney", "5").put("CouponsName", product.name + "5元优惠券")
                    .put("CouponsUrl", "http://m.scan.example/coupon/page/" + coupon)
                    .put("CropLogoUrl", "").put("SupplierName", product.corp));
        }
        return reply;
    }

    private String comparePage(String code) {
        Product product = genuineCodes.get(code);
        String[] ean = eans.get(code);
        String name = product != null ? product.name : ean != null ? ean[2] : null;
        return "<html><body>" + (name == null ? code + " 无对比数据" : code + " " + name + " 已被查询" + queries(code) + "次")
                + "</body></html>";
    }

    private JSONObject couponReceive(Request r) throws Exception {
        User u = sessionUser(r);
        if (u == null) {
            return new JSONObject().put("State", 5).put("Msg", "请先登录");
        }
        received.add(u.loginName + "|" + r.get("CouponID") + "|" + r.get("BarCode"));
        return new JSONObject().put("State", 1).put("Msg", "领取成功");
    }

    /** The commodity lookup of an EAN code (MainService task 404). */
    private JSONObject eanSearch(Request r) throws Exception {
        String[] ean = eans.get(r.get("EANCode").trim());
        String[] shown = ean == null ? new String[]{"", "", "", "", ""} : ean;
        JSONObject product = new JSONObject()
                .put("firmData", new JSONObject().put("FirmName", shown[0]).put("Address", shown[1]))
                .put("itemData", new JSONObject().put("ItemName", shown[2]).put("BrandName", shown[3])
                        .put("Specification", shown[4]));
        return new JSONObject().put("State", ean == null ? "2" : "1").put("product", product);
    }

    /** A correction of commodity data (task 505): it takes the place of what the backend had. */
    private JSONObject eanCorrect(Request r) throws Exception {
        String code = r.get("EANCode").trim();
        if (code.isEmpty() || r.get("ItemName").trim().isEmpty()) {
            return new JSONObject().put("State", 4);
        }
        String[] old = eans.get(code);
        eans.put(code, new String[]{old == null ? "" : old[0], old == null ? "" : old[1],
                r.get("ItemName"), r.get("BrandName"), r.get("Specification")});
        return new JSONObject().put("State", 1);
    }

    /** The user's queried codes, newest first, filtered by product name, 0-based pages. */
    private JSONObject records(Request r) throws Exception {
        User u = sessionUser(r);
        if (u == null) {
            return new JSONObject().put("State", 5).put("Msg", "请先登录");
        }
        JSONArray all = new JSONArray();
        for (int i = scans.size() - 1; i >= 0; i--) {
            Scan sc = scans.get(i);
            String name = sc.product == null ? "" : sc.product.name;
            if (sc.user.equals(u.loginName) && name.contains(r.get("ProductName"))) {
                all.put(new JSONObject().put("ProductName", name).put("CorpName", sc.product == null ? "" : sc.product.corp)
                        .put("BarCode", sc.code).put("QueryTime", "/Date(" + sc.time + "+0800)/"));
            }
        }
        int size = Math.max(1, r.getInt("PageSize", 15));
        int index = Math.max(0, r.getInt("PageIndex", 0));
        JSONArray data = new JSONArray();
        for (int i = index * size; i < all.length() && i < (index + 1) * size; i++) {
            data.put(all.get(i));
        }
        return new JSONObject().put("State", 1).put("Data", data);
    }

    /** The same records for the older list, by the user's name, 1-based pages. */
    private JSONObject codeRecords(Request r) throws Exception {
        User u = users.get(r.get("tempId"));
        for (User other : users.values()) {
            if (u == null && !r.get("JointLoginKey").isEmpty() && r.get("JointLoginKey").equals(other.unionId)) {
                u = other;
            }
        }
        if (u == null) {
            return new JSONObject().put("Statu", 2).put("Msg", "用户不存在");
        }
        JSONArray all = new JSONArray();
        for (int i = scans.size() - 1; i >= 0; i--) {
            Scan sc = scans.get(i);
            if (sc.user.equals(u.loginName)) {
                JSONObject company = new JSONObject().put("Name", sc.product == null ? "" : sc.product.corp);
                all.put(new JSONObject().put("Code", sc.code).put("CreateOn", "/Date(" + sc.time + "+0800)/")
                        .put("Product", new JSONObject().put("PsName", sc.product == null ? "" : sc.product.name)
                                .put("Company", company.toString()).toString()));
            }
        }
        int size = Math.max(1, r.getInt("PageSize", 10));
        int index = Math.max(0, r.getInt("PageIndex", 1) - 1);
        JSONArray data = new JSONArray();
        for (int i = index * size; i < all.length() && i < (index + 1) * size; i++) {
            data.put(all.get(i));
        }
        return new JSONObject().put("Statu", 1).put("Data", data);
    }

    /** A fake-product report: the form's parts (or a "message" part of JSON) and its picture. */
    private JSONObject fakeReport(Request r) throws Exception {
        byte[] picture = r.files.containsKey("reportImage") ? r.files.get("reportImage") : r.files.get("image");
        String code = r.get("Barcode").isEmpty() ? r.get("BarCode") : r.get("Barcode");
        if (picture == null || picture.length == 0) {
            return new JSONObject().put("State", 2).put("Msg", "举报内容不完整");
        }
        fakeReports.add(code + "|" + r.get("ProductName") + "|" + r.get("content") + r.get("Description") + "|"
                + picture.length);
        return new JSONObject().put("State", 1).put("Msg", "举报已受理");
    }

    /** A user's points with a brand. */
    public int pointsOf(String user, String cid) {
        Map<String, Integer> mine = points.get(user);
        return mine == null || !mine.containsKey(cid) ? 0 : mine.get(cid);
    }

    public void addPoints(String user, String cid, int amount, String way) {
        if (!points.containsKey(user)) {
            points.put(user, new HashMap<String, Integer>());
        }
        points.get(user).put(cid, pointsOf(user, cid) + amount);
        pointLog.add(user + "|" + cid + "|" + day(System.currentTimeMillis()) + "|" + Math.abs(amount) + "|" + way
                + "|" + (amount >= 0 ? "got" : "spent"));
    }

    private JSONObject page(JSONArray all, Request r) throws Exception {
        int size = Math.max(1, r.getInt("PageSize", 10));
        int index = Math.max(0, r.getInt("PageIndex", 1) - 1);
        JSONArray data = new JSONArray();
        for (int i = index * size; i < all.length() && i < (index + 1) * size; i++) {
            data.put(all.get(i));
        }
        return new JSONObject().put("ResultId", 1).put("Data", data);
    }

    /** The brands, with the user's points and link to each. */
    private JSONObject corpInfo(Request r) throws Exception {
        User u = stateUser(r);
        JSONArray all = new JSONArray();
        for (Brand b : brands.values()) {
            all.put(new JSONObject().put("CID", b.cid).put("CorpName", enc(b.name))
                    .put("LogUrlBig", "brand" + b.cid + ".png").put("LogUrlSmall", "brand" + b.cid + ".png")
                    .put("JfwImgUrl", b.jfwImg).put("JfwCustomerId", linked(u, b.cid) ? "J" + b.cid : "")
                    .put("Integral", String.valueOf(pointsOf(u.loginName, b.cid))));
        }
        return page(all, r);
    }

    private JSONObject wealth(String p, Request r) throws Exception {
        User u = stateUser(r);
        String cid = r.get("CID");
        if (!linked(u, cid)) {
            return new JSONObject().put("ResultId", 2);
        }
        if (p.endsWith("FortuneSummary.do")) {
            int awards = 0;
            for (String[] prize : brands.get(cid).prizes) {
                awards += Integer.parseInt(prize[2]) <= pointsOf(u.loginName, cid) ? 1 : 0;
            }
            return new JSONObject().put("ResultId", 1).put("RemainIntegral", String.valueOf(pointsOf(u.loginName, cid)))
                    .put("ExprieIntegral", "0").put("ExchangeableAwardAmount", String.valueOf(awards));
        }
        boolean got = p.endsWith("FortuneGetDetail.do");
        JSONArray all = new JSONArray();
        for (String line : pointLog) {
            String[] e = line.split("\\|");
            if (e[0].equals(u.loginName) && e[1].equals(cid) && e[5].equals(got ? "got" : "spent")) {
                all.put(got ? new JSONObject().put("GetDate", e[2] + " 00:00").put("ExpireDate", "")
                        .put("Amount", e[3]).put("GetWay", enc(e[4]))
                        : new JSONObject().put("ConsumeDate", e[2]).put("Amount", e[3]).put("ConsumeWay", enc(e[4])));
            }
        }
        return page(all, r);
    }

    private JSONObject prizes(String p, Request r) throws Exception {
        Brand b = brands.get(r.get("CID"));
        if (b == null) {
            return new JSONObject().put("ResultId", -1);
        }
        JSONArray all = new JSONArray();
        for (String[] prize : b.prizes) {
            JSONObject item = new JSONObject().put("PrizeId", prize[0]).put("Name", enc(prize[1]))
                    .put("Integral", prize[2]).put("Amount", prize[3]).put("RP", prize[4]);
            if (p.endsWith("PrizeDetail.do") && prize[0].equals(r.get("PrizeId"))) {
                return item.put("ResultId", 1).put("ImageUrl", prize[5]).put("Detail", prize[6]).put("Name", prize[1]);
            }
            all.put(item.put("ImageUrl", prize[5].split(",")[0]));
        }
        return p.endsWith("PrizeDetail.do") ? new JSONObject().put("ResultId", -1) : page(all, r);
    }

    private JSONObject exchange(Request r) throws Exception {
        User u = stateUser(r);
        Brand b = brands.get(r.get("CID"));
        if (b == null || !linked(u, b.cid)) {
            return new JSONObject().put("ResultId", 2);
        }
        for (String[] prize : b.prizes) {
            if (prize[0].equals(r.get("PrizeId"))) {
                int cost = Integer.parseInt(prize[2]);
                if (pointsOf(u.loginName, b.cid) < cost) {
                    return new JSONObject().put("ResultId", 4);
                }
                if (Integer.parseInt(prize[3]) <= 0) {
                    return new JSONObject().put("ResultId", 5);
                }
                prize[3] = String.valueOf(Integer.parseInt(prize[3]) - 1);
                addPoints(u.loginName, b.cid, -cost, "兑换" + prize[1]);
                return new JSONObject().put("ResultId", 1);
            }
        }
        return new JSONObject().put("ResultId", -1);
    }

    /** A picture the backend has: a small image in a colour of its name; others are missing. */
    private Object image(String p) throws Exception {
        String name = p.substring(p.lastIndexOf('/') + 1);
        if (!name.endsWith(".png") || name.startsWith("missing")) {
            return null;
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new java.awt.Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 48, 48);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The WeChat account that signs in next (WeChat's side of the stand-in). */
    public String weixinUnionId = "union-1";

    private JSONObject sendSms(Request r) throws Exception {
        String mobile = r.get("Mobile");
        String type = r.get("SMSType");
        JSONObject reply = new JSONObject();
        if (!mobile.matches("1\\d{10}")) {
            return reply.put("State", -1).put("Msg", "手机号有误").put("Data", "");
        }
        if ("8".equals(type) && users.containsKey(mobile)) {
            return reply.put("State", 2).put("Msg", "手机号已注册").put("Data", "");
        }
        if ("3".equals(type) && !users.containsKey(mobile)) {
            return reply.put("State", 3).put("Msg", "手机号未注册").put("Data", "");
        }
        String code = String.format("%06d", new java.util.Random().nextInt(1000000));
        smsCodes.put(mobile, code);
        // the SMS gateway's part: the text the phone receives
        System.out.println("(SMS to " + mobile + ": 验证码 " + code + ")");
        return reply.put("State", 1).put("Msg", "验证码已发送").put("Data", code);
    }

    private boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }

    private JSONObject registerUser(Request r) throws Exception {
        String name = r.get("LoginName");
        JSONObject reply = new JSONObject().put("Data", "");
        if (r.getInt("RegType", 2) != 2) {
            // the wizard after a WeChat sign-in (RegType 0) registers the WeChat account
            User u = users.containsKey(name) ? users.get(name) : addUser(name, "", r.get("NickName"));
            u.unionId = name;
            u.isBindWeiXin = 1;
            u.isBindMobile = 0;
            u.mobile = "";
            return reply.put("State", 1).put("Msg", "注册成功");
        }
        if (users.containsKey(name)) {
            return reply.put("State", 3).put("Msg", "该手机号已注册");
        }
        if (!codeMatches(name, r.get("VerifyCode"))) {
            return reply.put("State", -1).put("Msg", "验证码错误");
        }
        User u = addUser(name, "", r.get("NickName"));
        u.md5Password = r.get("LoginPwd");
        return reply.put("State", 1).put("Msg", "注册成功");
    }

    private JSONObject updatePassword(Request r) throws Exception {
        User u = users.get(r.get("LoginName"));
        JSONObject reply = new JSONObject().put("Data", "");
        if (u == null) {
            return reply.put("State", 2).put("Msg", "账号不存在");
        }
        if (r.getInt("OpType", 0) == 1 ? !codeMatches(u.loginName, r.get("VerifyCode"))
                : !u.md5Password.equalsIgnoreCase(r.get("OldPwd"))) {
            return reply.put("State", 2).put("Msg", r.getInt("OpType", 0) == 1 ? "验证码错误" : "原密码错误");
        }
        u.md5Password = r.get("NewPwd");
        return reply.put("State", 1).put("Msg", "修改成功");
    }

    private JSONObject handlerUpdatePassword(Request r) throws Exception {
        User u = users.get(r.get("phoneNumber"));
        boolean ok = u != null && u.md5Password.equalsIgnoreCase(r.get("oldPassword"))
                && r.get("password").equals(r.get("confirmPassword"));
        if (ok) {
            u.md5Password = r.get("password");
        }
        return new JSONObject().put("State", ok ? 1 : 2).put("Statu", ok ? 1 : 2).put("Data", "")
                .put("Msg", ok ? "修改成功" : "旧密码输入错误");
    }

    /** Binding a mobile number (BindType 1) or a WeChat account (2) to the session's user. */
    private JSONObject bind(Request r) throws Exception {
        User u = sessionUser(r);
        JSONObject reply = new JSONObject().put("Data", "");
        if (u == null) {
            return reply.put("State", 2).put("Msg", "请先登录");
        }
        if (r.getInt("BindType", 0) == 2) {
            u.unionId = r.get("BindKey");
            u.isBindWeiXin = 1;
            return reply.put("State", 1).put("Msg", "绑定成功");
        }
        String mobile = r.get("BindKey").isEmpty() ? r.get("LoginName") : r.get("BindKey");
        if (!codeMatches(mobile, r.get("VerifyCode"))) {
            return reply.put("State", 2).put("Msg", "验证码错误");
        }
        User other = users.get(mobile);
        if (other != null && other != u) {
            return reply.put("State", 3).put("Msg", "该手机号已被使用");
        }
        u.mobile = mobile;
        u.isBindMobile = 1;
        if (!r.get("LoginPwd").isEmpty()) {
            u.md5Password = r.get("LoginPwd");
        }
        return reply.put("State", 1).put("Msg", "绑定成功");
    }

    public int queries(String code) {
        int n = 0;
        for (Scan s : scans) {
            if (s.code.equals(code)) {
                n++;
            }
        }
        return n;
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
