/* Stand-in for the app's exam server (which can't be had): the state it keeps in memory (users,
   sessions, answer attempts, error book, collection, asks) and one method per *.aspx page. Every answer
   is computed from the request, that state, data.json and the question bank of the exam type. */
package examserver;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Pages {

    private static final List<String> PAGES = Collections.unmodifiableList(Arrays.asList(
            "Login.aspx", "forceLogin.aspx", "loginOut.aspx", "perfectInfo.aspx", "AppUpdate.aspx",
            "questionVersionUpdate.aspx", "GetExamTypeList.aspx", "getChapterPaperList.aspx",
            "getSpecialPaperList.aspx", "getSimulationPaperList.aspx", "startAnswer.aspx", "mnStartAnswer.aspx",
            "endAnswer.aspx", "errorEndAnswer.aspx", "getMyErrorCol.aspx", "getMyCollection.aspx",
            "getMyErrorBrowse.aspx", "getMyErrorExam.aspx", "AddMyCollection.aspx", "RemoveMyCollection.aspx",
            "removeErrorQt.aspx", "addAsking.aspx", "getMyAsking.aspx", "getAskingList.aspx",
            "CapabilityEstimate.aspx", "GetKenStatistics.aspx", "updateRemoveCount.aspx", "getMyTaskList.aspx"));

    private static final int LIVE = 0, PENDING = 1, SUPERSEDED = 2;

    private static final class User {
        JsonObject json;
        String id, trueName, email, mobile, liveKey;
        int removeCount;
    }

    private static final class Session {
        String key, examType;
        User user;
        int state;
    }

    private static final class Answer {
        int qid, iserror;
        String qguid, answer, score;
        long seq;
    }

    private static final class Attempt {
        String id, userId, examType, paperOid, subID, useTime = "", date;
        int paperType, totalTime;
        boolean finished;
        double score;
        long seq;
        final Map<String, Answer> answers = new LinkedHashMap<String, Answer>();
    }

    private static final class ErrorRecord {
        String section, answer = "";
        int errorNum, rightNum, isError;
    }

    private static final class Ask {
        String id, userId, qguid, subID, content, time;
    }

    private final File root;
    private final JsonObject data;
    private final Map<String, Bank> banks = new HashMap<String, Bank>();
    private final List<User> users = new ArrayList<User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Attempt> attempts = new LinkedHashMap<String, Attempt>();
    /** userID -> question -> record; the collection maps question -> its chapter/section oid ("" if none) */
    private final Map<String, Map<String, ErrorRecord>> errorBooks = new HashMap<String, Map<String, ErrorRecord>>();
    private final Map<String, Map<String, String>> collections = new HashMap<String, Map<String, String>>();
    private final List<Ask> asks = new ArrayList<Ask>();
    /** BatID -> section oid */
    private final Map<String, String> batches = new HashMap<String, String>();
    private long seq;

    Pages(File root, JsonObject data) {
        this.root = root;
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("users")) {
            User u = new User();
            u.json = e.getAsJsonObject();
            u.id = str(u.json, "userID");
            u.trueName = str(u.json, "trueName");
            u.email = str(u.json, "email");
            u.mobile = str(u.json, "mobile");
            u.removeCount = u.json.get("removeCount").getAsInt();
            users.add(u);
        }
    }

    /** The reply of a page, or null for an unknown page. */
    Map<String, Object> handle(String page, Map<String, String> p) {
        if (!PAGES.contains(page)) {
            return null;
        }
        if (page.equals("Login.aspx")) {
            return login(p);
        } else if (page.equals("forceLogin.aspx")) {
            return forceLogin(p);
        } else if (page.equals("AppUpdate.aspx")) {
            return appUpdate(p);
        }
        Session s = sessions.get(v(p, "App_key"));
        if (s == null || s.state == PENDING) {
            return reply("3", "登录已失效，请重新登录");
        }
        if (s.state == SUPERSEDED) {
            return reply("2", "您的账号已在其他设备登录，您已被强制下线");
        }
        User u = s.user;
        if (page.equals("loginOut.aspx")) {
            return loginOut(s);
        } else if (page.equals("perfectInfo.aspx")) {
            return perfectInfo(u, p);
        } else if (page.equals("questionVersionUpdate.aspx")) {
            return questionVersionUpdate(s, p);
        } else if (page.equals("GetExamTypeList.aspx")) {
            return examTypeList(u);
        } else if (page.equals("getChapterPaperList.aspx")) {
            return chapterPaperList(s, p);
        } else if (page.equals("getSpecialPaperList.aspx")) {
            return specialPaperList(s, p);
        } else if (page.equals("getSimulationPaperList.aspx")) {
            return simulationPaperList(s, p);
        } else if (page.equals("startAnswer.aspx")) {
            return startAnswer(s, p, false);
        } else if (page.equals("mnStartAnswer.aspx")) {
            return startAnswer(s, p, true);
        } else if (page.equals("endAnswer.aspx")) {
            return endAnswer(u, p);
        } else if (page.equals("errorEndAnswer.aspx")) {
            return errorEndAnswer(s, p);
        } else if (page.equals("getMyErrorCol.aspx")) {
            return tree(s, p, true);
        } else if (page.equals("getMyCollection.aspx")) {
            return tree(s, p, false);
        } else if (page.equals("getMyErrorBrowse.aspx") || page.equals("getMyErrorExam.aspx")) {
            return errorQuestions(s, p);
        } else if (page.equals("AddMyCollection.aspx")) {
            return addCollection(s, p);
        } else if (page.equals("RemoveMyCollection.aspx")) {
            return remove(s, p, false, "已取消收藏");
        } else if (page.equals("removeErrorQt.aspx")) {
            return remove(s, p, true, "已移除错题");
        } else if (page.equals("addAsking.aspx")) {
            return addAsking(s, p);
        } else if (page.equals("getMyAsking.aspx")) {
            return myAsking(u, p);
        } else if (page.equals("getAskingList.aspx")) {
            return askingList(u, p);
        } else if (page.equals("CapabilityEstimate.aspx")) {
            return capability(s, p);
        } else if (page.equals("GetKenStatistics.aspx")) {
            return kenStatistics(s, p);
        } else if (page.equals("updateRemoveCount.aspx")) {
            return updateRemoveCount(u, p);
        } else {
            return taskList(p);
        }
    }

    // ---- login and account (§1-§7) ----

    private Map<String, Object> login(Map<String, String> p) {
        User u = null;
        for (User c : users) {
            if (str(c.json, "userName").equals(v(p, "userName")) && str(c.json, "password").equals(v(p, "password"))
                    && str(c.json, "organizationcode").equals(v(p, "organizationcode"))) {
                u = c;
            }
        }
        if (u == null) {
            return reply("1", "用户名、密码或机构号错误");
        }
        Session s = new Session();
        s.key = UUID.randomUUID().toString().replace("-", "");
        s.user = u;
        s.examType = v(p, "examtypeid");
        Map<String, Object> r;
        Session live = sessions.get(u.liveKey);
        if (live != null && live.state == LIVE) {
            // Online elsewhere: the new key waits for forceLogin; an earlier waiting key is dropped.
            for (Session old : new ArrayList<Session>(sessions.values())) {
                if (old.user == u && old.state == PENDING) {
                    sessions.remove(old.key);
                }
            }
            s.state = PENDING;
            r = userData(u, s.key, "该账号已在其他设备登录，是否强制登录？");
            r.put("loginResult", "0");
            r.put("isOnline", "1");
        } else {
            s.state = LIVE;
            u.liveKey = s.key;
            r = userData(u, s.key, "登录成功");
            r.put("loginResult", "1");
            r.put("isOnline", "0");
        }
        sessions.put(s.key, s);
        return r;
    }

    private Map<String, Object> userData(User u, String appKey, String msg) {
        Map<String, Object> r = reply("0", msg);
        r.put("userID", u.id);
        r.put("appKey", appKey);
        r.put("userName", str(u.json, "userName"));
        r.put("trueName", u.trueName);
        r.put("mobileNum", u.mobile);
        r.put("email", u.email);
        r.put("orgID", str(u.json, "orgID"));
        r.put("orgName", str(u.json, "orgName"));
        r.put("classID", str(u.json, "classID"));
        r.put("packageID", str(u.json, "packageID"));
        r.put("PackName", str(u.json, "PackName"));
        r.put("beginTime", str(u.json, "beginTime"));
        r.put("endTime", str(u.json, "endTime"));
        r.put("isClose", str(u.json, "isClose"));
        r.put("isKG", u.json.get("isKG").getAsInt());
        r.put("removeCount", u.removeCount);
        // Licence answer: the stand-in never licenses a user.
        r.put("isUse", 0);
        r.put("IsPerfect", u.trueName.length() > 0 && u.email.length() > 0 && u.mobile.length() > 0 ? "1" : "0");
        return r;
    }

    private Map<String, Object> forceLogin(Map<String, String> p) {
        Session s = sessions.get(v(p, "App_key"));
        if (s == null || s.state == SUPERSEDED || !s.user.id.equals(v(p, "userID"))) {
            Map<String, Object> r = reply("0", "登录已失效，请重新登录");
            r.put("forceLoginResult", "0");
            return r;
        }
        if (v(p, "type").equals("1")) {
            if (s.state == PENDING) {
                Session old = sessions.get(s.user.liveKey);
                if (old != null) {
                    old.state = SUPERSEDED;
                }
                s.state = LIVE;
                s.user.liveKey = s.key;
            }
            Map<String, Object> r = reply("0", "登录成功");
            r.put("forceLoginResult", "1");
            return r;
        }
        if (s.state == PENDING) {
            sessions.remove(s.key);
        }
        Map<String, Object> r = reply("0", "已取消登录");
        r.put("forceLoginResult", "0");
        return r;
    }

    private Map<String, Object> loginOut(Session s) {
        sessions.remove(s.key);
        if (s.key.equals(s.user.liveKey)) {
            s.user.liveKey = null;
        }
        Map<String, Object> r = reply("0", "已退出登录");
        r.put("loginOutResult", 1);
        return r;
    }

    private Map<String, Object> perfectInfo(User u, Map<String, String> p) {
        if (v(p, "trueName").length() == 0 || v(p, "eamil").length() == 0 || v(p, "mobile").length() == 0) {
            Map<String, Object> r = reply("0", "请填写姓名、邮箱和手机号");
            r.put("perResult", "0");
            return r;
        }
        u.trueName = v(p, "trueName");
        u.email = v(p, "eamil");
        u.mobile = v(p, "mobile");
        Map<String, Object> r = reply("0", "资料已保存");
        r.put("perResult", "1");
        return r;
    }

    private Map<String, Object> appUpdate(Map<String, String> p) {
        JsonObject app = data.getAsJsonObject("app");
        Set<String> versions = new LinkedHashSet<String>();
        for (JsonElement e : data.getAsJsonArray("examTypes")) {
            Bank b = bank(str(e.getAsJsonObject(), "Oid"));
            if (b != null) {
                versions.add(b.version);
            }
        }
        Map<String, Object> r = reply("0", "检查完成");
        r.put("Is_AppUpdate", toInt(v(p, "V_App")) < app.get("versionCode").getAsInt());
        r.put("Is_QuestionUpdate", !versions.contains(v(p, "V_Question")));
        r.put("appUrl", str(app, "appUrl"));
        return r;
    }

    private Map<String, Object> questionVersionUpdate(Session s, Map<String, String> p) {
        Bank b = bank(s.examType);
        String version = b != null ? b.version : "";
        Map<String, Object> r = reply("0", version.equals(v(p, "sVersion")) ? "题库已是最新版本" : "题库有新版本");
        r.put("sVersion", version);
        r.put("Is_QuestionUpdate", !version.equals(v(p, "sVersion")));
        return r;
    }

    private Map<String, Object> examTypeList(User u) {
        List<Object> list = new ArrayList<Object>();
        String today = today();
        for (JsonElement allowed : u.json.getAsJsonArray("examTypes")) {
            JsonObject t = examType(allowed.getAsString());
            if (t == null) {
                continue;
            }
            File f = new File(root, str(t, "bankFile"));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("Oid", str(t, "Oid"));
            m.put("Name", str(t, "Name"));
            m.put("DBDownloadURL", "https://exam-server.example:9999/files/" + f.getName());
            // Licence answer: never "1" (enabled); "2" once DBEndTime has passed, else "0".
            m.put("DBIsUse", str(t, "DBEndTime").compareTo(today) < 0 ? "2" : "0");
            m.put("DBSize", String.valueOf(f.isFile() ? f.length() : 0));
            m.put("DBEndTime", str(t, "DBEndTime"));
            list.add(m);
        }
        Map<String, Object> r = reply("0", "获取成功");
        r.put("ExmTypelist", list);
        return r;
    }

    // ---- paper lists (§8-§10) ----

    private Map<String, Object> chapterPaperList(Session s, Map<String, String> p) {
        Bank b = bankForSubject(s, v(p, "subID"));
        if (b == null) {
            return reply("1", "科目不存在");
        }
        List<Object> list = new ArrayList<Object>();
        for (Bank.Chapter ch : b.children(b.subject(v(p, "subID")))) {
            List<Bank.Chapter> nodes = new ArrayList<Bank.Chapter>();
            nodes.add(ch);
            nodes.addAll(b.children(ch));
            for (Bank.Chapter node : nodes) {
                Set<String> groups = b.groupsUnder(node);
                if (groups.isEmpty()) {
                    continue;
                }
                Set<String> oids = b.oidsUnder(node);
                Set<String> paperOids = new LinkedHashSet<String>();
                for (Bank.Paper paper : b.papers) {
                    if (paper.type == 1 && Bank.ENABLED.equals(paper.status)
                            && oids.contains(paper.charptOid.toLowerCase())) {
                        paperOids.add(paper.oid);
                    }
                }
                Bank.Paper own = b.chapterPaper(node.oid);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("CharptOid", node.oid);
                m.put("PaperInfoID", own != null ? own.oid : "");
                putCounts(m, groups, latest(s.user, paperOids));
                list.add(m);
            }
        }
        Map<String, Object> r = reply("0", "获取成功");
        r.put("ChapterPaperList", list);
        return r;
    }

    private Map<String, Object> specialPaperList(Session s, Map<String, String> p) {
        Bank b = bankForSubject(s, v(p, "subID"));
        if (b == null) {
            return reply("1", "科目不存在");
        }
        List<Object> list = new ArrayList<Object>();
        for (Bank.Paper paper : b.papers(b.subject(v(p, "subID")), 2)) {
            Set<String> groups = new LinkedHashSet<String>(b.groups(paper.oid));
            if (groups.isEmpty()) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("PaperInfoID", paper.oid);
            putCounts(m, groups, latest(s.user, Collections.singleton(paper.oid)));
            list.add(m);
        }
        Map<String, Object> r = reply("0", "获取成功");
        r.put("SpecialPaperList", list);
        return r;
    }

    /** allCount, qCount (answered) and success (% right of answered) of a set of questions. */
    private static void putCounts(Map<String, Object> m, Set<String> groups, Map<String, Answer> latest) {
        int answered = 0, right = 0;
        for (String g : groups) {
            Answer a = latest.get(g);
            if (a != null) {
                answered++;
                right += a.iserror == 0 ? 1 : 0;
            }
        }
        m.put("allCount", groups.size());
        m.put("qCount", answered);
        m.put("success", percent(right, answered));
    }

    private Map<String, Object> simulationPaperList(Session s, Map<String, String> p) {
        Bank b = bankForSubject(s, v(p, "subID"));
        if (b == null) {
            return reply("1", "科目不存在");
        }
        List<Object> list = new ArrayList<Object>();
        for (Bank.Paper paper : b.papers(b.subject(v(p, "subID")), 3)) {
            int count = 0;
            Attempt last = null;
            for (Attempt a : attempts.values()) {
                if (a.userId.equals(s.user.id) && a.paperOid.equals(paper.oid) && a.finished) {
                    count++;
                    last = last == null || a.seq > last.seq ? a : last;
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("PaperInfoID", paper.oid);
            m.put("nCount", String.valueOf(count));
            m.put("iTotalNum", String.valueOf(paper.totalNum));
            m.put("iTotalScore", String.valueOf(paper.totalScore));
            m.put("recentScore", last != null ? number(last.score) : "0");
            list.add(m);
        }
        Map<String, Object> r = reply("0", "获取成功");
        r.put("SimulationPaperList", list);
        return r;
    }

    // ---- attempts (§11-§14) ----

    /**
     * startAnswer: the user's unfinished attempt of the paper (its answers, resume page) or a new one.
     * mnStartAnswer: the latest finished attempt (its answers) or a new one.
     */
    private Map<String, Object> startAnswer(Session s, Map<String, String> p, boolean mock) {
        Bank b = null;
        for (Bank c : banksFor(s)) {
            if (c.paper(v(p, "paperID")) != null) {
                b = c;
                break;
            }
        }
        if (b == null) {
            return reply("1", "试卷不存在");
        }
        Bank.Paper paper = b.paper(v(p, "paperID"));
        Attempt found = null;
        for (Attempt a : attempts.values()) {
            if (a.userId.equals(s.user.id) && a.paperOid.equals(paper.oid) && a.finished == mock
                    && (found == null || a.seq > found.seq)) {
                found = a;
            }
        }
        if (found == null) {
            found = newAttempt(s.user, b, paper, v(p, "examsubjectID"));
        }
        List<Object> qtList = new ArrayList<Object>();
        int lastQid = 0;
        for (Answer a : found.answers.values()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("qid", a.qid);
            m.put("qguid", a.qguid);
            m.put("answer", a.answer);
            m.put("iserror", a.iserror);
            m.put("score", a.score);
            qtList.add(m);
            lastQid = Math.max(lastQid, a.qid);
        }
        List<Object> sList = new ArrayList<Object>();
        for (String g : b.groups(paper.oid)) {
            if (collection(s.user).containsKey(g)) {
                sList.add(Collections.singletonMap("qguid", g));
            }
        }
        Map<String, Object> r = reply("0", "获取成功");
        r.put("paperUserId", found.id);
        r.put("qtList", qtList);
        r.put("sList", sList);
        r.put("opType", 0);
        r.put("currIndexID", String.valueOf(lastQid + 1));
        r.put("classID", str(s.user.json, "classID"));
        r.put("orgID", str(s.user.json, "orgID"));
        r.put("UseTime", found.useTime);
        return r;
    }

    private Attempt newAttempt(User u, Bank b, Bank.Paper paper, String subID) {
        Attempt a = new Attempt();
        a.id = "PU" + (++seq);
        a.seq = seq;
        a.userId = u.id;
        a.examType = b.type;
        a.paperOid = paper.oid;
        a.paperType = paper.type;
        a.totalTime = paper.totalTime;
        a.subID = subID;
        if (subID.length() == 0) {
            String subject = b.subjectOf(paper);
            a.subID = subject != null ? subject : "";
        }
        attempts.put(a.id, a);
        return a;
    }

    /** Saves (Type 1) or hands in (Type 0) answers on an attempt; a finished attempt taken again starts a new one. */
    private Map<String, Object> endAnswer(User u, Map<String, String> p) {
        Attempt a = attempts.get(v(p, "PaperUserId"));
        if (a == null || !a.userId.equals(u.id)) {
            return reply("1", "答卷不存在");
        }
        Bank b = bank(a.examType);
        if (a.finished) {
            a = newAttempt(u, b, b.paper(a.paperOid), a.subID);
        }
        for (Answer item : items(p)) {
            Answer old = a.answers.get(item.qguid);
            a.answers.put(item.qguid, item);
            if (old == null || !old.answer.equals(item.answer) || old.iserror != item.iserror) {
                file(u, item, b.sectionOf(a.paperOid, item.qguid), false);
            }
        }
        a.score = toDouble(v(p, "Score"));
        a.useTime = v(p, "UseTime");
        a.finished = v(p, "Type").equals("0");
        a.seq = ++seq;
        a.date = today();
        Map<String, Object> r = reply("0", a.finished ? "交卷成功" : "答题记录已保存，下次可继续作答");
        r.put("endResult", "1");
        return r;
    }

    /** Answers given while practising the error book (opType 1) or the collection (opType 2). */
    private Map<String, Object> errorEndAnswer(Session s, Map<String, String> p) {
        String section = batches.get(v(p, "BatID"));
        Attempt a = attempts.get(v(p, "PaperUserId"));
        for (Answer item : items(p)) {
            String where = section;
            if (where == null) {
                Bank b = bankForQuestion(s, item.qguid);
                where = b == null ? null : b.sectionOf(a != null ? a.paperOid : null, item.qguid);
            }
            file(s.user, item, where, true);
        }
        Map<String, Object> r = reply("0", "提交成功");
        r.put("endResult", "1");
        return r;
    }

    /**
     * Error book update for one answer: wrong adds or refreshes the question; right counts towards
     * removal, which (on error-book practice only) happens after removeCount right answers in a row.
     */
    private void file(User u, Answer item, String section, boolean mayRemove) {
        Map<String, ErrorRecord> book = errorBook(u);
        ErrorRecord r = book.get(item.qguid);
        if (item.iserror != 0) {
            if (r == null) {
                r = new ErrorRecord();
                r.section = section != null ? section : "";
                book.put(item.qguid, r);
            }
            r.errorNum++;
            r.rightNum = 0;
            r.isError = 1;
            r.answer = item.answer;
        } else if (r != null) {
            r.rightNum++;
            r.isError = 0;
            r.answer = item.answer;
            if (mayRemove && u.removeCount > 0 && r.rightNum >= u.removeCount) {
                book.remove(item.qguid);
            }
        }
    }

    private List<Answer> items(Map<String, String> p) {
        List<Answer> list = new ArrayList<Answer>();
        if (v(p, "QtList").length() == 0) {
            return list;
        }
        for (JsonElement e : JsonParser.parseString(v(p, "QtList")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Answer a = new Answer();
            a.qid = toInt(str(o, "qid"));
            a.qguid = str(o, "qguid").toLowerCase();
            a.answer = str(o, "answer");
            a.iserror = toInt(str(o, "iserror"));
            a.score = str(o, "score").length() > 0 ? str(o, "score") : "0";
            a.seq = ++seq;
            if (a.qguid.length() > 0) {
                list.add(a);
            }
        }
        return list;
    }

    // ---- error book and collection (§15-§20) ----

    private Map<String, Object> tree(Session s, Map<String, String> p, boolean errors) {
        Bank b = bankForSubject(s, v(p, "subID"));
        if (b == null) {
            return reply("1", "科目不存在");
        }
        Map<String, Integer> perSection = new HashMap<String, Integer>();
        for (String section : sections(s.user, errors).values()) {
            Integer n = perSection.get(section);
            perSection.put(section, n == null ? 1 : n + 1);
        }
        List<Object> elist = new ArrayList<Object>();
        int total = 0;
        for (Bank.Chapter ch : b.children(b.subject(v(p, "subID")))) {
            List<Object> jlist = new ArrayList<Object>();
            int sum = count(perSection, ch.oid);
            for (Bank.Chapter sec : b.children(ch)) {
                int n = count(perSection, sec.oid);
                sum += n;
                jlist.add(bean(sec, n, null));
            }
            total += sum;
            elist.add(bean(ch, sum, jlist));
        }
        Map<String, Object> r = reply("0", total > 0 ? "获取成功" : errors ? "暂无错题" : "暂无收藏");
        r.put("elist", elist);
        return r;
    }

    private static int count(Map<String, Integer> perSection, String oid) {
        Integer n = perSection.get(oid.toLowerCase());
        return n == null ? 0 : n;
    }

    private static Map<String, Object> bean(Bank.Chapter ch, int count, List<Object> jlist) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", ch.id);
        m.put("name", ch.name);
        m.put("CharptOid", ch.oid);
        m.put("errorcount", count);
        if (jlist != null) {
            m.put("jlist", jlist);
        }
        return m;
    }

    /** question -> section oid of the user's error book or collection. */
    private Map<String, String> sections(User u, boolean errors) {
        if (!errors) {
            return collection(u);
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Map.Entry<String, ErrorRecord> e : errorBook(u).entrySet()) {
            map.put(e.getKey(), e.getValue().section);
        }
        return map;
    }

    /** getMyErrorBrowse / getMyErrorExam: the error book (opType 1) or collection (2) of one section. */
    private Map<String, Object> errorQuestions(Session s, Map<String, String> p) {
        Bank b = bankForSubject(s, v(p, "subID"));
        if (b == null) {
            return reply("1", "科目不存在");
        }
        Bank.Chapter section = null;
        for (Bank.Chapter ch : b.children(b.subject(v(p, "subID")))) {
            for (Bank.Chapter sec : b.children(ch)) {
                if (sec.id.equals(v(p, "jieID"))) {
                    section = sec;
                }
            }
        }
        if (section == null) {
            return reply("1", "章节不存在");
        }
        boolean errors = !v(p, "opType").equals("2");
        Bank.Paper paper = b.chapterPaper(section.oid);
        // In the order of the section's paper, then any others.
        List<String> order = new ArrayList<String>(paper != null ? b.groups(paper.oid) : new ArrayList<String>());
        List<String> chosen = new ArrayList<String>();
        Map<String, String> records = sections(s.user, errors);
        for (String g : records.keySet()) {
            if (!order.contains(g)) {
                order.add(g);
            }
        }
        for (String g : order) {
            if (section.oid.equalsIgnoreCase(records.get(g)) && !chosen.contains(g)) {
                chosen.add(g);
            }
        }
        Map<String, Answer> latest = latest(s.user, null);
        List<Object> elist = new ArrayList<Object>();
        for (String g : chosen) {
            ErrorRecord er = errorBook(s.user).get(g);
            Answer last = latest.get(g);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("QuestionID", g);
            m.put("Answer", er != null ? er.answer : last != null ? last.answer : "");
            m.put("ErrorNum", er != null ? er.errorNum : 0);
            m.put("IndexID", elist.size() + 1);
            m.put("IsCollection", collection(s.user).containsKey(g) ? 1 : 0);
            m.put("IsError", er != null ? er.isError : last != null ? last.iserror : 1);
            m.put("rightNum", er != null ? er.rightNum : 0);
            String type = b.groupTypes.containsKey(g) ? b.groupTypes.get(g) : "";
            m.put("QuestionType", b.typeNames.containsKey(type.toLowerCase()) ? b.typeNames.get(type.toLowerCase()) : "");
            m.put("uQuestionType", type);
            elist.add(m);
        }
        String batId = "BAT" + (++seq);
        batches.put(batId, section.oid.toLowerCase());
        Map<String, Object> r = reply("0", elist.isEmpty() ? "暂无题目" : "获取成功");
        r.put("BatID", batId);
        r.put("PaperInfoID", paper != null ? paper.oid : "");
        r.put("elist", elist);
        return r;
    }

    private Map<String, Object> addCollection(Session s, Map<String, String> p) {
        String q = v(p, "questionID").toLowerCase();
        Bank b = bankForQuestion(s, q);
        if (b == null) {
            return reply("1", "题目不存在");
        }
        Attempt a = attempts.get(v(p, "PaperUserId"));
        String section = b.sectionOf(a != null && a.userId.equals(s.user.id) ? a.paperOid : null, q);
        if (!collection(s.user).containsKey(q)) {
            collection(s.user).put(q, section != null ? section : "");
        }
        return reply("0", "收藏成功");
    }

    /** RemoveMyCollection / removeErrorQt: one or more questions (joined by ^), or all of a subject (isAll 1). */
    private Map<String, Object> remove(Session s, Map<String, String> p, boolean errors, String msg) {
        Map<String, ?> records = errors ? errorBook(s.user) : collection(s.user);
        if (v(p, "isAll").equals("1")) {
            Bank b = bankForSubject(s, v(p, "subID"));
            if (b == null) {
                return reply("1", "科目不存在");
            }
            Set<String> oids = b.oidsUnder(b.subject(v(p, "subID")));
            for (Map.Entry<String, String> e : new LinkedHashMap<String, String>(sections(s.user, errors)).entrySet()) {
                if (oids.contains(e.getValue())) {
                    records.remove(e.getKey());
                }
            }
        } else {
            for (String q : v(p, "questionID").toLowerCase().split("\\^")) {
                records.remove(q);
            }
        }
        return reply("0", msg);
    }

    // ---- asks (§21-§23) ----

    private Map<String, Object> addAsking(Session s, Map<String, String> p) {
        if (v(p, "askContent").trim().length() == 0) {
            Map<String, Object> r = reply("0", "请输入提问内容");
            r.put("addResult", "0");
            return r;
        }
        Ask a = new Ask();
        a.id = "AQ" + (++seq);
        a.userId = s.user.id;
        a.qguid = v(p, "questionID").toLowerCase();
        Bank b = bankForQuestion(s, a.qguid);
        String subject = b != null ? b.subjectOf(a.qguid) : null;
        a.subID = subject != null ? subject : "";
        a.content = v(p, "askContent");
        a.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        asks.add(a);
        Map<String, Object> r = reply("0", "提问成功，请等待老师回复");
        r.put("addResult", "1");
        return r;
    }

    private Map<String, Object> myAsking(User u, Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        for (Ask a : asks) {
            if (a.userId.equals(u.id) && a.qguid.equalsIgnoreCase(v(p, "questionID"))) {
                list.add(ask(a, false));
            }
        }
        Map<String, Object> r = reply("0", "获取成功");
        r.put("anslist", list);
        return r;
    }

    private Map<String, Object> askingList(User u, Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        for (int i = asks.size() - 1; i >= 0; i--) {
            Ask a = asks.get(i);
            if (a.userId.equals(u.id) && a.subID.equals(v(p, "subID")) && a.content.contains(v(p, "content"))) {
                list.add(ask(a, true));
            }
        }
        int page = toInt(v(p, "pageIndex")), size = toInt(v(p, "size"));
        if (page > 0 && size > 0) {
            list = list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size));
        }
        Map<String, Object> r = reply("0", list.isEmpty() ? "暂无提问记录" : "获取成功");
        r.put("model", list);
        return r;
    }

    private static Map<String, Object> ask(Ask a, boolean withTime) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("AnsQuesID", a.id);
        m.put("QuesContent", a.content);
        // No teacher answers here: every ask stays unanswered.
        m.put("AnsContent", "");
        m.put("Status", "未回复");
        if (withTime) {
            m.put("PutQuesTime", a.time);
        }
        return m;
    }

    // ---- statistics (§24-§25) ----

    private Map<String, Object> capability(Session s, Map<String, String> p) {
        Bank b = bankForSubject(s, v(p, "subID"));
        if (b == null) {
            return reply("1", "科目不存在");
        }
        Bank.Chapter subject = b.subject(v(p, "subID"));
        Set<String> all = b.groupsUnder(subject);
        for (int type = 2; type <= 3; type++) {
            for (Bank.Paper paper : b.papers(subject, type)) {
                all.addAll(b.groups(paper.oid));
            }
        }
        List<Attempt> mine = new ArrayList<Attempt>();
        Set<String> paperOids = new LinkedHashSet<String>();
        for (Attempt a : attempts.values()) {
            if (a.userId.equals(s.user.id) && a.subID.equals(v(p, "subID"))) {
                mine.add(a);
                paperOids.add(a.paperOid);
            }
        }
        long seconds = 0;
        for (Attempt a : mine) {
            long t = seconds(a.useTime);
            // Timed mock exams send the time left on the countdown.
            seconds += a.paperType == 3 && a.totalTime > 0 ? Math.max(0, a.totalTime * 60L - t) : t;
        }
        int answered = 0, right = 0;
        for (Map.Entry<String, Answer> e : latest(s.user, paperOids).entrySet()) {
            if (all.contains(e.getKey())) {
                answered++;
                right += e.getValue().iserror == 0 ? 1 : 0;
            }
        }
        Collections.sort(mine, new java.util.Comparator<Attempt>() {
            @Override
            public int compare(Attempt x, Attempt y) {
                return Long.compare(x.seq, y.seq);
            }
        });
        StringBuilder dates = new StringBuilder(), scores = new StringBuilder();
        for (Attempt a : mine) {
            if (a.finished && a.paperType == 3) {
                dates.append(dates.length() > 0 ? "," : "").append(a.date);
                scores.append(scores.length() > 0 ? "," : "").append(number(a.score));
            }
        }
        Map<String, Object> r = reply("0", "获取成功");
        r.put("paractise", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60) + ","
                + answered + "," + percent(answered, all.size()) + "%," + percent(right, answered) + "%");
        r.put("date", dates.toString());
        r.put("score", scores.toString());
        return r;
    }

    private Map<String, Object> kenStatistics(Session s, Map<String, String> p) {
        Bank b = bankForSubject(s, v(p, "subID"));
        if (b == null) {
            return reply("1", "科目不存在");
        }
        Map<String, Answer> latest = latest(s.user, null);
        List<Object> zlist = new ArrayList<Object>();
        Bank.Chapter subject = b.subject(v(p, "subID"));
        for (Bank.Chapter ch : b.children(subject)) {
            Map<String, Object> chapter = ken(ch.oid, subject.oid, ch.name, b.groupsUnder(ch), latest);
            List<Object> jlist = new ArrayList<Object>();
            for (Bank.Chapter sec : b.children(ch)) {
                Set<String> groups = b.groupsUnder(sec);
                Map<String, Object> section = ken(sec.oid, ch.oid, sec.name, groups, latest);
                List<Object> slist = new ArrayList<Object>();
                for (Map.Entry<String, String> k : b.kenNames.entrySet()) {
                    Set<String> withKen = new LinkedHashSet<String>();
                    for (String g : groups) {
                        if (b.groupKens.get(g) != null && b.groupKens.get(g).contains(k.getKey())) {
                            withKen.add(g);
                        }
                    }
                    if (!withKen.isEmpty()) {
                        slist.add(ken(k.getKey(), sec.oid, k.getValue(), withKen, latest));
                    }
                }
                section.put("slist", slist);
                jlist.add(section);
            }
            chapter.put("jlist", jlist);
            zlist.add(chapter);
        }
        Map<String, Object> r = reply("0", "获取成功");
        r.put("zlist", zlist);
        return r;
    }

    private static Map<String, Object> ken(String oid, String parent, String name, Set<String> groups,
            Map<String, Answer> latest) {
        int answered = 0, right = 0;
        for (String g : groups) {
            Answer a = latest.get(g);
            if (a != null) {
                answered++;
                right += a.iserror == 0 ? 1 : 0;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("oid", oid);
        m.put("parentID", parent);
        m.put("sName", name);
        m.put("rightCount", String.valueOf(right));
        m.put("ansCount", String.valueOf(answered));
        m.put("allCount", String.valueOf(groups.size()));
        m.put("success", percent(right, answered));
        m.put("confirm", percent(answered, groups.size()));
        return m;
    }

    // ---- settings and tasks (§26-§27) ----

    private Map<String, Object> updateRemoveCount(User u, Map<String, String> p) {
        if (!v(p, "removeCount").matches("[0-3]")) {
            return reply("1", "移除规则无效");
        }
        u.removeCount = Integer.parseInt(v(p, "removeCount"));
        Map<String, Object> r = reply("0", "设置成功");
        r.put("removeCount", u.removeCount);
        return r;
    }

    /** Tasks of the org/class/subject: valid "0" = due today or later, "1" = past due. */
    private Map<String, Object> taskList(Map<String, String> p) {
        boolean expired = v(p, "valid").equals("1");
        String today = today();
        List<Object> list = new ArrayList<Object>();
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "orgID").equals(v(p, "orgID")) && str(t, "classID").equals(v(p, "classID"))
                    && str(t, "subjectID").equals(v(p, "subjectID"))
                    && (str(t, "CompleteTtime").compareTo(today) < 0) == expired) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("TaskInfoID", str(t, "TaskInfoID"));
                m.put("content", str(t, "content"));
                m.put("Publisher", str(t, "Publisher"));
                m.put("CompleteTtime", str(t, "CompleteTtime"));
                list.add(m);
            }
        }
        Map<String, Object> r = reply("0", list.isEmpty() ? (expired ? "尚无过期任务！" : "尚无有效任务！") : "获取成功");
        r.put("taskList", list);
        return r;
    }

    // ---- banks ----

    private JsonObject examType(String oid) {
        for (JsonElement e : data.getAsJsonArray("examTypes")) {
            if (str(e.getAsJsonObject(), "Oid").equals(oid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The bank file of the exam type whose file name is name (for /files/<name>), or null. */
    File bankFileNamed(String name) {
        for (JsonElement e : data.getAsJsonArray("examTypes")) {
            File f = new File(root, str(e.getAsJsonObject(), "bankFile"));
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    /** The bank of an exam type, re-read when its file changed; null when the file is missing. */
    private Bank bank(String type) {
        JsonObject t = examType(type);
        if (t == null) {
            return null;
        }
        File f = new File(root, str(t, "bankFile"));
        if (!f.isFile()) {
            return null;
        }
        Bank b = banks.get(type);
        if (b == null || b.modified != f.lastModified()) {
            try {
                b = new Bank(type, f);
            } catch (SQLException e) {
                throw new IllegalStateException("examserver: cannot read " + f, e);
            }
            banks.put(type, b);
        }
        return b;
    }

    /** The banks to look in: the session's exam type first, then the others. */
    private List<Bank> banksFor(Session s) {
        List<Bank> list = new ArrayList<Bank>();
        Bank own = bank(s.examType);
        if (own != null) {
            list.add(own);
        }
        for (JsonElement e : data.getAsJsonArray("examTypes")) {
            Bank b = bank(str(e.getAsJsonObject(), "Oid"));
            if (b != null && !list.contains(b)) {
                list.add(b);
            }
        }
        return list;
    }

    private Bank bankForSubject(Session s, String subID) {
        for (Bank b : banksFor(s)) {
            if (b.subject(subID) != null) {
                return b;
            }
        }
        return null;
    }

    private Bank bankForQuestion(Session s, String qguid) {
        for (Bank b : banksFor(s)) {
            if (b.hasGroup(qguid.toLowerCase())) {
                return b;
            }
        }
        return null;
    }

    // ---- helpers ----

    /** The user's latest answer per question over the attempts on the given papers (null = all). */
    private Map<String, Answer> latest(User u, Set<String> paperOids) {
        Map<String, Answer> map = new HashMap<String, Answer>();
        for (Attempt a : attempts.values()) {
            if (a.userId.equals(u.id) && (paperOids == null || paperOids.contains(a.paperOid))) {
                for (Answer ans : a.answers.values()) {
                    Answer old = map.get(ans.qguid);
                    if (old == null || ans.seq > old.seq) {
                        map.put(ans.qguid, ans);
                    }
                }
            }
        }
        return map;
    }

    private Map<String, ErrorRecord> errorBook(User u) {
        Map<String, ErrorRecord> book = errorBooks.get(u.id);
        if (book == null) {
            book = new LinkedHashMap<String, ErrorRecord>();
            errorBooks.put(u.id, book);
        }
        return book;
    }

    private Map<String, String> collection(User u) {
        Map<String, String> c = collections.get(u.id);
        if (c == null) {
            c = new LinkedHashMap<String, String>();
            collections.put(u.id, c);
        }
        return c;
    }

    private static Map<String, Object> reply(String status, String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("status", status);
        r.put("rspMsg", msg);
        return r;
    }

    /** A parameter as a string; null, missing and "" are all "". */
    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** part/whole as a percentage with one decimal, 0 when whole is 0. */
    private static double percent(int part, int whole) {
        return whole == 0 ? 0 : Math.round(part * 1000.0 / whole) / 10.0;
    }

    /** 85.0 -> "85", 85.5 -> "85.5". */
    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** "HH:mm:ss" or "mm:ss" -> seconds; anything else 0. */
    private static long seconds(String time) {
        long total = 0;
        for (String part : time.split(":")) {
            try {
                total = total * 60 + Long.parseLong(part.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return total;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
