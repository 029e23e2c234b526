// School content of the stub server: articles, exams, courses, videos, posts, documents, comments and likes.
package com.beltevan.stub;

import com.beltevan.stub.Store.ApiException;
import com.beltevan.stub.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.beltevan.stub.Store.*;

final class Content {

    /**
     * Maps a request's type to the store collection that target reads it from. "bUser" maps to
     * "authors", so liking an author means a like of type bUser whose target is an author id.
     */
    private static final Map<String, String> KEYS = pairs("article", "articles", "comment", "comments",
            "course", "courses", "post", "posts", "bUser", "authors", "video", "videos");
    /**
     * These are the types that commentList, commit and share accept. like checks only KEYS, so it
     * also takes "comment" and "bUser".
     */
    private static final List<String> COMMENTABLE = Arrays.asList("article", "course", "post", "video");

    private final Store s;
    /**
     * Maps a video id to {course, video}. It is filled once in the constructor from every lesson
     * of every course, and learn reads it to find a video's course. A repeated video id keeps the
     * last pair.
     */
    private final Map<Integer, JsonObject[]> lessonVideos = new HashMap<>();

    Content(Store s) {
        this.s = s;
        s.all("courses").forEach(c -> each(c, "lessons").forEach(l -> each(l, "videos")
                .forEach(v -> lessonVideos.put(i(v, "id"), new JsonObject[]{c, v}))));
    }

    static boolean offline(JsonObject course) {
        return "offline".equals(str(course, "type"));
    }

    /**
     * Copies the array at key and puts an entry whose id field is 0 and whose label is 全部 in front
     * of it. For example, [{id:3,name:A}] becomes [{id:0,name:全部},{id:3,name:A}].
     */
    private JsonArray withAll(String key, String id, String label) {
        JsonArray out = new JsonArray();
        out.add(obj(id, 0, label, "全部"));
        out.addAll(s.arr(key).deepCopy());
        return out;
    }

    /**
     * In the exam filter options, provinces and years lead with the 全部 entry, while the subject
     * tree is sent as stored.
     */
    JsonElement examHeaders(Req r) {
        return obj("provinces", withAll("areas", "id", "name"), "subject_tree", s.arr("subjects"),
                "years", withAll("years", "value", "label"));
    }

    JsonElement courseHeaders(Req r) {
        return obj("provinces", s.arr("areas"), "subject_tree", s.arr("subjects"));
    }

    JsonElement articleHeaders(Req r) {
        return obj("provinces", withAll("areas", "id", "name"), "sorts", s.arr("article_sorts"),
                "subjects", withAll("subjects", "value", "label"), "target_count", s.arr("target_counts"));
    }

    /**
     * Keeps items whose title contains word, ignoring case, newest first. The word is required.
     */
    Stream<JsonObject> search(String key, Req r) {
        String word = r.q("word");
        refuse(word == null, "请输入搜索关键词");
        return s.all(key).filter(o -> str(o, "title").toLowerCase().contains(word.toLowerCase())).sorted(NEWEST);
    }

    /**
     * subject_id and stage_id are required and compared for equality; year and area_id are
     * optional and go through match.
     */
    JsonElement exams(Req r) {
        int subject = r.qi("subject_id");
        int stage = r.qi("stage_id");
        Integer year = r.qo("year");
        Integer area = r.qo("area_id");
        return r.page(s.all("exams").filter(e -> i(e, "subject_id") == subject && i(e, "stage_id") == stage
                && match(e, "year", year) && match(e, "area_id", area)).sorted(NEWEST).map(Store::row));
    }

    /**
     * Finds the entry of array key whose idField equals o's field and returns that entry's
     * labelField. It gives null when o lacks the field or nothing matches. For example, subject_id
     * 2 against subjects [{value:2,label:X}] gives X.
     */
    private String label(String key, String idField, JsonObject o, String field, String labelField) {
        JsonObject found = has(o, field) ? find(s.arr(key), idField, i(o, field)) : null;
        return found == null ? null : str(found, labelField);
    }

    /**
     * The show_ fields add the stored virtual counts to the real ones. For example, 3 comments
     * with virtual_comment_count 10 give comment_count 3 and show_comment_count 13. Comments are
     * paged only when commentPage is given; lists pass null and get an empty array.
     */
    JsonObject article(JsonObject a, Integer viewer, Req commentPage) {
        int id = i(a, "id");
        int comments = (int) comments("article", id).count();
        int likes = likes("article", id);
        JsonObject o = row(a);
        for (String k : new String[]{"play_count", "share_count", "target_count", "virtual_comment_count",
                "virtual_like_count", "virtual_share_count", "virtual_play_count"}) {
            o.addProperty(k, i(a, k));
        }
        // updated_at repeats created_at. A missing author becomes 示例学堂, and a missing detail is
        // composed from the title, target_count and the selection window.
        return put(o, "comments", commentPage == null ? new JsonArray()
                        : commentPage.page(comments("article", id).map(c -> comment(c, viewer))),
                "comment_count", comments, "show_comment_count", comments + i(a, "virtual_comment_count"),
                "like_count", likes, "show_like_count", likes + i(a, "virtual_like_count"),
                "show_share_count", i(a, "share_count") + i(a, "virtual_share_count"),
                "show_play_count", i(a, "play_count") + i(a, "virtual_play_count"),
                "is_liked", liked(viewer, "article", id), "updated_at", str(a, "created_at"),
                "author", has(a, "author") ? str(a, "author") : "示例学堂", "detail", has(a, "detail") ? str(a, "detail")
                        : String.format("<p>%s</p><p>招考%d人，报名时间：%s 至 %s。</p>", str(a, "title"),
                        i(a, "target_count"), str(a, "select_begin_time"), str(a, "select_end_time")),
                "select_begin_time", str(a, "select_begin_time"), "select_end_time", str(a, "select_end_time"),
                "subject", label("subjects", "value", a, "subject_id", "label"),
                "area", label("areas", "id", a, "area_id", "name"));
    }

    /**
     * Pads a dash-separated date to a four-digit year and two-digit month and day, so that
     * articleFilter's string comparisons order dates. null passes through, and a value that does
     * not split into exactly three parts is refused. A non-numeric part makes parseInt throw
     * NumberFormatException.
     */
    private static String day(String v) {
        if (v == null) {
            return null;
        }
        String[] p = v.split("-");
        refuse(p.length != 3, "日期格式错误");
        return String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    JsonElement articleFilter(Req r) {
        Integer subject = r.qo("subject_id");
        Integer area = r.qo("area_id");
        Integer sort = r.qo("sort");
        Integer min = r.qo("target_count");
        String from = day(r.q("begin_time"));
        String to = day(r.q("end_time"));
        Comparator<JsonObject> order;
        // An absent sort or sort 1 orders newest first, 2 ranks by status, and 3 orders by
        // target_count descending. Any other value throws ApiException.
        if (sort == null || sort == 1) {
            order = NEWEST;
        } else if (sort == 2) {
            List<String> rank = Arrays.asList("underWay", "before");
            // underWay ranks 0, before ranks 1, and any other or missing status ranks 2; ties go
            // newest first.
            order = Comparator.comparing((JsonObject a) -> {
                int k = rank.indexOf(str(a, "status"));
                return k < 0 ? rank.size() : k;
            }).thenComparing(NEWEST);
        } else if (sort == 3) {
            order = Comparator.comparing((JsonObject a) -> -i(a, "target_count")).thenComparing(NEWEST);
        } else {
            throw ApiException.error("排序方式不存在");
        }
        // News is excluded. An article passes the date range when its selection window overlaps
        // it, meaning its end is not before from and its begin is not after to. For a range of day
        // 1 to day 10, a day 8 to 15 window passes and a day 11 to 20 window does not.
        return r.page(s.all("articles").filter(a -> !"news".equals(str(a, "kind"))
                && match(a, "subject_id", subject) && match(a, "area_id", area)
                && (min == null || i(a, "target_count") >= min)
                && (from == null || str(a, "select_end_time").compareTo(from) >= 0)
                && (to == null || str(a, "select_begin_time").compareTo(to) <= 0))
                .sorted(order).map(a -> article(a, r.viewer(), null)));
    }

    /**
     * Only articles whose kind is news, newest first, without comments.
     */
    JsonElement news(Req r) {
        return r.page(s.all("articles").filter(a -> "news".equals(str(a, "kind"))).sorted(NEWEST)
                .map(a -> article(a, r.viewer(), null)));
    }

    /**
     * Raises play_count on the object that need returns before building the reply, so the reply
     * counts this view. Passing r pages the comments with this request's paging.
     */
    JsonElement articleDetail(Req r) {
        JsonObject a = s.need("articles", r.qi("id"), "文章不存在");
        a.addProperty("play_count", i(a, "play_count") + 1);
        return article(a, r.viewer(), r);
    }

    /**
     * Returns the target ids of the user's likes of one type, in the order that reversed gives.
     */
    private Stream<Integer> likedIds(int user, String type) {
        return reversed(s.mine("likes", user).filter(l -> type.equals(str(l, "type"))).map(l -> i(l, "target_id")));
    }

    JsonElement likedArticles(Req r) {
        int u = r.user();
        return r.page(likedIds(u, "article").map(id -> s.byId("articles", id)).map(a -> article(a, u, null)));
    }

    /**
     * && binds tighter than ||, so a free course is open even with no viewer. Otherwise the viewer
     * needs an owned record for the course, or is_vip on the user together with is_vip_free on the
     * course. A null viewer on a paid course gives false.
     */
    boolean access(Integer viewer, JsonObject course) {
        int id = i(course, "id");
        return bool(course, "is_free") || viewer != null && (s.mine("owned", viewer).anyMatch(o -> i(o, "course_id") == id)
                || bool(s.user(viewer), "is_vip") && bool(course, "is_vip_free"));
    }

    /**
     * Each rebuilt lesson and video gets the course id as a string and the course cover. Each
     * video also gets the viewer's learned rate and duration, which are 0 without a viewer or a
     * record. Only the first 20 comments are attached.
     */
    JsonObject course(JsonObject c, Integer viewer) {
        int id = i(c, "id");
        JsonArray lessons = new JsonArray();
        each(c, "lessons").forEach(l -> {
            JsonArray videos = new JsonArray();
            each(l, "videos").forEach(v -> {
                JsonObject rec = viewer == null ? null : record(viewer, i(v, "id"));
                videos.add(put(v.deepCopy(), "course_id", String.valueOf(id), "lesson_id", str(l, "id"),
                        "cover", str(c, "cover"), "learned_rate", rec == null ? 0 : i(rec, "rate"),
                        "learned_duration", rec == null ? 0 : i(rec, "duration")));
            });
            lessons.add(put(l.deepCopy(), "id", str(l, "id"), "course_id", String.valueOf(id),
                    "cover", str(c, "cover"), "videos", videos));
        });
        return put(c.deepCopy(), "lessons", lessons, "has_access", access(viewer, c),
                "is_liked", liked(viewer, "course", id),
                "comments", list(comments("course", id).limit(20).map(x -> comment(x, viewer))));
    }

    /**
     * Banners without a subject_id appear for every subject; the others go through match against
     * the requested subject.
     */
    JsonElement subjectPage(Req r) {
        Integer subject = r.qo("subject_id");
        Integer area = r.qo("area_id");
        Integer stage = r.qo("stage_id");
        return obj("banners", list(s.all("banners").filter(b -> !has(b, "subject_id") || match(b, "subject_id", subject))),
                "course_list", r.page(s.all("courses").filter(c -> match(c, "subject_id", subject)
                        && match(c, "area_id", area) && match(c, "stage_id", stage)).map(c -> course(c, r.viewer()))));
    }

    /**
     * The id must be a subject value, and only courses with exactly that subject_id are listed.
     */
    JsonElement tagCourses(Req r) {
        int subject = r.qi("id");
        refuse(find(s.arr("subjects"), "value", subject) == null, "分类不存在");
        return r.page(s.all("courses").filter(c -> i(c, "subject_id") == subject).map(c -> course(c, r.viewer())));
    }

    /**
     * Lists selected courses only, by show_sale_count descending.
     */
    JsonElement hotCourses(Req r) {
        return r.page(s.all("courses").filter(c -> bool(c, "is_select"))
                .sorted(Comparator.comparing(c -> -i(c, "show_sale_count"))).map(c -> course(c, r.viewer())));
    }

    /**
     * Maps each owned record, in the order that reversed gives, to its course, with this user as
     * the viewer.
     */
    JsonElement myCourses(Req r) {
        int u = r.user();
        return r.page(reversed(s.mine("owned", u)).map(o -> course(s.byId("courses", i(o, "course_id")), u)));
    }

    /**
     * Refused both when the id matches no course and when the course is not of type offline.
     */
    JsonElement offlineCourse(int id) {
        JsonObject c = s.byId("courses", id);
        refuse(c == null || !offline(c), "线下课程不存在");
        return row(c);
    }

    private JsonObject record(int user, int video) {
        return s.mine("learn", user).filter(x -> i(x, "video_id") == video).findFirst().orElse(null);
    }

    /**
     * Checks, in order, that the video exists, that the user has access unless the video is_demo,
     * and that duration is not negative and the total is positive. The first report creates the
     * record.
     */
    JsonElement learn(Req r) {
        int u = r.user();
        int video = r.b("video_id");
        int duration = r.b("duration");
        int total = r.b("total_duration");
        JsonObject[] found = lessonVideos.get(video);
        refuse(found == null, "视频不存在");
        refuse(!bool(found[1], "is_demo") && !access(u, found[0]), "请先购买课程");
        refuse(duration < 0 || total <= 0, "学习时长不正确");
        JsonObject rec = record(u, video);
        if (rec == null) {
            rec = s.add("learn", obj("user_id", u, "video_id", video));
        }
        // duration is overwritten, but rate only rises: it becomes max(old rate, min(100,
        // duration*100/total)), using integer division. Reporting 90 of 120 sets 75; a later 30 of
        // 120 keeps 75 and stores duration 30; 200 of 120 caps at 100.
        return put(rec, "duration", duration, "rate", Math.max(i(rec, "rate"), Math.min(100, duration * 100 / total)))
                .deepCopy();
    }

    /**
     * Returns a video copy with show_like_count (real likes plus virtual_like_count), the
     * category's title and the whole author object.
     */
    private JsonObject advert(JsonObject v) {
        return put(v.deepCopy(), "show_like_count", likes("video", i(v, "id")) + i(v, "virtual_like_count"),
                "show_category", str(s.byId("video_categories", i(v, "category_id")), "title"),
                "author", s.byId("authors", i(v, "author_id")));
    }

    /**
     * id is an optional category that must exist when given. Videos are ordered by play_count
     * descending.
     */
    JsonElement hotVideos(Req r) {
        Integer category = r.qo("id");
        if (category != null) {
            s.need("video_categories", category, "分类不存在");
        }
        return r.page(s.all("videos").filter(v -> match(v, "category_id", category))
                .sorted(Comparator.comparing(v -> -i(v, "play_count"))).map(this::advert));
    }

    JsonElement authorVideos(Req r) {
        int author = s.need("authors", r.qi("id"), "作者不存在").get("id").getAsInt();
        return r.page(s.all("videos").filter(v -> i(v, "author_id") == author).sorted(NEWEST).map(this::advert));
    }

    /**
     * Following an author is a like of type bUser, so the followed authors are the target ids of
     * those likes.
     */
    JsonElement followedVideos(Req r) {
        Set<Integer> authors = likedIds(r.user(), "bUser").collect(Collectors.toSet());
        return r.page(s.all("videos").filter(v -> authors.contains(i(v, "author_id"))).sorted(NEWEST).map(this::advert));
    }

    /**
     * Raises play_count on the fetched video before building the reply. is_liked_author tells
     * whether the viewer follows the video's author.
     */
    JsonElement video(Req r) {
        JsonObject v = s.need("videos", r.qi("id"), "视频不存在");
        v.addProperty("play_count", i(v, "play_count") + 1);
        Integer viewer = r.viewer();
        return put(advert(v), "is_liked", liked(viewer, "video", i(v, "id")),
                "is_liked_author", liked(viewer, "bUser", i(v, "author_id")));
    }

    /**
     * Resolves type through KEYS and fetches the record with that id; unknown types and missing
     * ids are refused.
     */
    private JsonObject target(String type, Integer id) {
        String key = KEYS.get(type);
        refuse(key == null, "类型不正确");
        return s.need(key, id, "内容不存在");
    }

    private Stream<JsonObject> comments(String type, int id) {
        return s.all("comments").filter(c -> type.equals(str(c, "type")) && i(c, "target_id") == id);
    }

    /**
     * reply_member_info is the member who wrote the comment this one answers, or null for a
     * top-level comment.
     */
    private JsonObject comment(JsonObject c, Integer viewer) {
        int id = i(c, "id");
        return put(c.deepCopy(), "is_liked", liked(viewer, "comment", id),
                "show_like_count", likes("comment", id) + i(c, "virtual_like_count"),
                "member_info", s.member(i(c, "user_id")),
                "reply_member_info", has(c, "reply_id") ? s.member(i(s.byId("comments", i(c, "reply_id")), "user_id")) : null);
    }

    /**
     * The COMMENTABLE check runs first because target alone would also accept comment and bUser.
     * target is called here only to check that the item exists.
     */
    JsonElement commentList(Req r) {
        String type = r.q("product_type");
        int id = r.qi("product_id");
        refuse(!COMMENTABLE.contains(type), "类型不正确");
        target(type, id);
        Integer viewer = r.viewer();
        return r.page(comments(type, id).map(c -> comment(c, viewer)));
    }

    /**
     * Checks, in order: a commentable type, an existing target, content of 1 to 500 characters,
     * access for course comments, and, for a reply, a replied comment on the same type and target.
     * For example, replying on article 6 to a comment on article 5 is refused.
     */
    JsonElement commit(Req r) {
        int u = r.user();
        String type = r.s("type");
        int id = r.b("id");
        String content = r.s("content");
        Integer reply = r.b("reply_id");
        refuse(!COMMENTABLE.contains(type), "类型不正确");
        JsonObject target = target(type, id);
        refuse(content.isEmpty() || content.length() > 500, "评论内容需为1-500个字");
        refuse("course".equals(type) && !access(u, target), "购买课程后才能评价");
        JsonObject replied = reply == null ? null : s.byId("comments", reply);
        refuse(reply != null && (replied == null || !type.equals(str(replied, "type")) || i(replied, "target_id") != id), "回复的评论不存在");
        return comment(s.add("comments", obj("type", type, "target_id", id, "user_id", u, "content", content,
                "reply_id", reply)), u);
    }

    private int likes(String type, int id) {
        return (int) s.all("likes").filter(l -> type.equals(str(l, "type")) && i(l, "target_id") == id).count();
    }

    /**
     * Always false without a viewer.
     */
    private boolean liked(Integer viewer, String type, int id) {
        return viewer != null && s.mine("likes", viewer).anyMatch(l -> type.equals(str(l, "type")) && i(l, "target_id") == id);
    }

    /**
     * Adds or removes the user's like. Turning a like on when one exists is refused as a repeat,
     * and turning it off when none exists is refused as not liked. Returns the target's new like
     * total.
     */
    JsonElement like(Req r, boolean on) {
        int u = r.user();
        String type = r.s("type");
        int id = r.b("id");
        target(type, id);
        JsonObject existing = s.mine("likes", u).filter(l -> type.equals(str(l, "type")) && i(l, "target_id") == id)
                .findFirst().orElse(null);
        refuse(on == (existing != null), on ? "请勿重复操作" : "尚未点赞或关注");
        if (on) {
            s.add("likes", obj("user_id", u, "type", type, "target_id", id));
        } else {
            s.arr("likes").remove(existing);
        }
        return obj("is_liked", on, "like_count", likes(type, id));
    }

    /**
     * Only commentable types are accepted. Raises the target's share_count by one and returns the
     * new value.
     */
    JsonElement share(Req r) {
        String type = r.s("type");
        refuse(!COMMENTABLE.contains(type), "类型不正确");
        JsonObject o = target(type, r.b("id"));
        o.addProperty("share_count", i(o, "share_count") + 1);
        return obj("share_count", i(o, "share_count"));
    }

    /**
     * Unlike article, show_comment_count here adds no virtual count.
     */
    JsonObject post(JsonObject p, Integer viewer) {
        int id = i(p, "id");
        int likes = likes("post", id);
        int comments = (int) comments("post", id).count();
        return put(p.deepCopy(), "member_info", s.member(i(p, "user_id")), "like_count", likes,
                "show_like_count", likes + i(p, "virtual_like_count"), "is_liked", liked(viewer, "post", id),
                "comment_count", comments, "show_comment_count", comments, "share_count", i(p, "share_count"));
    }

    /**
     * Content must be 1 to 1000 characters. An empty pic_url is stored as null.
     */
    JsonElement publish(Req r) {
        int u = r.user();
        String content = r.s("content");
        String pic = r.s("pic_url");
        refuse(content.isEmpty() || content.length() > 1000, "内容需为1-1000个字");
        return post(s.add("posts", obj("user_id", u, "content", content, "pic_url", pic.isEmpty() ? null : pic)), u);
    }

    /**
     * Returns every book-kind goods item unpaged, and the document directories paged by
     * order_value descending.
     */
    JsonElement docHome(Req r) {
        return obj("book_list", list(s.all("goods").filter(g -> "book".equals(str(g, "kind")))),
                "doc_dir_list", r.page(s.all("doc_dirs").sorted(Comparator.comparing(d -> -i(d, "order_value")))
                        .map(Store::row)));
    }

    JsonElement docs(Req r) {
        int dir = s.need("doc_dirs", r.qi("id"), "目录不存在").get("id").getAsInt();
        return r.page(s.all("docs").filter(d -> i(d, "dir_id") == dir)
                .sorted(Comparator.comparing(d -> -i(d, "order_value"))).map(Store::row));
    }
}
