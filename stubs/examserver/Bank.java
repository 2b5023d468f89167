/* Stand-in for the app's exam server (which can't be had): the question bank of one exam type, read
   with sqlite-jdbc from the same SQLite file the app downloads or bundles. */
package examserver;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.sqlite.JDBC;
import org.sqlite.SQLiteConfig;

final class Bank {

    static final String ENABLED = "已启用";

    static final class Chapter {
        String oid, id, name, subject, parent;
    }

    static final class Paper {
        String oid, name, subjectId, status, charptOid;
        int type, totalNum, totalTime, totalScore;
    }

    final String type;
    final File file;
    final long modified;
    String version = "";
    final List<Chapter> chapters = new ArrayList<Chapter>();
    final List<Paper> papers = new ArrayList<Paper>();
    /** paper oid -> group oids (lower case) in Sort order */
    final Map<String, List<String>> paperGroups = new LinkedHashMap<String, List<String>>();
    /** group oid (lower case) -> knowledge point oids of its items */
    final Map<String, Set<String>> groupKens = new LinkedHashMap<String, Set<String>>();
    final Map<String, String> kenNames = new LinkedHashMap<String, String>();
    /** group oid (lower case) -> T_QuestionType.oid; type oid -> type name */
    final Map<String, String> groupTypes = new LinkedHashMap<String, String>();
    final Map<String, String> typeNames = new LinkedHashMap<String, String>();

    Bank(String type, File file) throws SQLException {
        this.type = type;
        this.file = file;
        this.modified = file.lastModified();
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(true);
        // The driver is used directly, not through DriverManager, so it works in any class loader.
        Connection c = new JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), config.toProperties());
        try {
            Statement st = c.createStatement();
            ResultSet rs = st.executeQuery("select sVersion from T_TKVersions");
            if (rs.next()) {
                version = text(rs, 1);
            }
            rs = st.executeQuery("select oid, id, sName, sSubject, sParent from T_Chapter order by rowid");
            while (rs.next()) {
                Chapter ch = new Chapter();
                ch.oid = text(rs, 1);
                ch.id = text(rs, 2);
                ch.name = text(rs, 3);
                ch.subject = text(rs, 4);
                ch.parent = text(rs, 5);
                chapters.add(ch);
            }
            rs = st.executeQuery("select oid, sName, iTotalNum, iTotalTime, PaperType, subjectId, sStatus, iTotalScore,"
                    + " charptOid from t_PaperInfo order by sSort, rowid");
            while (rs.next()) {
                Paper p = new Paper();
                p.oid = text(rs, 1);
                p.name = text(rs, 2);
                p.totalNum = rs.getInt(3);
                p.totalTime = rs.getInt(4);
                p.type = rs.getInt(5);
                p.subjectId = text(rs, 6);
                p.status = text(rs, 7);
                p.totalScore = rs.getInt(8);
                p.charptOid = text(rs, 9);
                papers.add(p);
            }
            rs = st.executeQuery("select PaperId, QuestionId from T_PaperQuestion order by Sort, rowid");
            while (rs.next()) {
                List<String> groups = paperGroups.get(rs.getString(1));
                if (groups == null) {
                    groups = new ArrayList<String>();
                    paperGroups.put(rs.getString(1), groups);
                }
                groups.add(text(rs, 2).toLowerCase());
            }
            rs = st.executeQuery("select gid, uKen from T_Question order by Sort, rowid");
            while (rs.next()) {
                String gid = text(rs, 1).toLowerCase();
                Set<String> kens = groupKens.get(gid);
                if (kens == null) {
                    kens = new LinkedHashSet<String>();
                    groupKens.put(gid, kens);
                }
                if (rs.getString(2) != null) {
                    kens.add(rs.getString(2));
                }
            }
            rs = st.executeQuery("select oid, sName from t_ken order by sSort, rowid");
            while (rs.next()) {
                kenNames.put(text(rs, 1), text(rs, 2));
            }
            rs = st.executeQuery("select oid, uQuestionType from T_QuestionGroup");
            while (rs.next()) {
                groupTypes.put(text(rs, 1).toLowerCase(), text(rs, 2));
            }
            rs = st.executeQuery("select oid, sName from T_QuestionType");
            while (rs.next()) {
                typeNames.put(text(rs, 1).toLowerCase(), text(rs, 2));
            }
        } finally {
            c.close();
        }
    }

    private static String text(ResultSet rs, int column) throws SQLException {
        String s = rs.getString(column);
        return s == null ? "" : s;
    }

    /** The subject (top-level chapter) whose T_Chapter.id is subID. */
    Chapter subject(String subID) {
        for (Chapter ch : chapters) {
            if ("0".equals(ch.parent) && ch.id.equals(subID)) {
                return ch;
            }
        }
        return null;
    }

    Chapter chapter(String oid) {
        for (Chapter ch : chapters) {
            if (ch.oid.equalsIgnoreCase(oid)) {
                return ch;
            }
        }
        return null;
    }

    List<Chapter> children(Chapter parent) {
        List<Chapter> list = new ArrayList<Chapter>();
        for (Chapter ch : chapters) {
            if (ch.parent.equals(parent.id)) {
                list.add(ch);
            }
        }
        return list;
    }

    Paper paper(String oid) {
        for (Paper p : papers) {
            if (p.oid.equalsIgnoreCase(oid)) {
                return p;
            }
        }
        return null;
    }

    /** Enabled papers of a subject of one PaperType, in sSort order. */
    List<Paper> papers(Chapter subject, int type) {
        List<Paper> list = new ArrayList<Paper>();
        for (Paper p : papers) {
            if (p.type == type && ENABLED.equals(p.status) && subject.subject.equals(p.subjectId)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The enabled chapter paper (PaperType 1) of a chapter or section. */
    Paper chapterPaper(String charptOid) {
        for (Paper p : papers) {
            if (p.type == 1 && ENABLED.equals(p.status) && charptOid.equalsIgnoreCase(p.charptOid)) {
                return p;
            }
        }
        return null;
    }

    List<String> groups(String paperOid) {
        List<String> groups = paperGroups.get(paperOid);
        return groups != null ? groups : new ArrayList<String>();
    }

    boolean hasGroup(String qguid) {
        return groupKens.containsKey(qguid);
    }

    /** Questions of a chapter or section: those of its chapter papers and of its sub-sections. */
    Set<String> groupsUnder(Chapter ch) {
        Set<String> set = new LinkedHashSet<String>();
        for (Paper p : papers) {
            if (p.type == 1 && ENABLED.equals(p.status) && ch.oid.equalsIgnoreCase(p.charptOid)) {
                set.addAll(groups(p.oid));
            }
        }
        for (Chapter child : children(ch)) {
            set.addAll(groupsUnder(child));
        }
        return set;
    }

    /** Oids of a subject, its chapters and sections. */
    Set<String> oidsUnder(Chapter ch) {
        Set<String> set = new LinkedHashSet<String>();
        set.add(ch.oid.toLowerCase());
        for (Chapter child : children(ch)) {
            set.addAll(oidsUnder(child));
        }
        return set;
    }

    /**
     * The chapter/section a question is filed under in the error book and the collection: the paper's
     * own section when it is a chapter paper holding the question, else the first chapter paper that
     * holds it; null when no chapter paper holds it.
     */
    String sectionOf(String paperOid, String qguid) {
        Paper own = paperOid == null ? null : paper(paperOid);
        if (own != null && own.type == 1 && groups(own.oid).contains(qguid)) {
            return own.charptOid.toLowerCase();
        }
        for (Paper p : papers) {
            if (p.type == 1 && ENABLED.equals(p.status) && groups(p.oid).contains(qguid)) {
                return p.charptOid.toLowerCase();
            }
        }
        return null;
    }

    /** The subject id (T_Chapter.id) of a paper: the top-level chapter whose sSubject is its subjectId. */
    String subjectOf(Paper paper) {
        for (Chapter ch : chapters) {
            if ("0".equals(ch.parent) && ch.subject.equals(paper.subjectId)) {
                return ch.id;
            }
        }
        return null;
    }

    /** The subject id of a question: that of the first enabled paper holding it. */
    String subjectOf(String qguid) {
        for (Paper p : papers) {
            if (ENABLED.equals(p.status) && groups(p.oid).contains(qguid)) {
                return subjectOf(p);
            }
        }
        return null;
    }
}
