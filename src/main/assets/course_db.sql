-- 课程数据库 vvportal_course.db：CourseDbManager.getInstance().openDatabase() 返回的 DbSession。
-- 首次打开时 SchemaHelper 逐条执行本文件(语句以 ; 结束，以 -- 开头的行是注释)。
--
-- book          课本(教材)。courseType：0 免费，1 登录后可读，2 需购买；课文 sort <= freeCount 的免费。
--               themeColor 为 ARGB 颜色值，cardSwitch 1 表示卡片可切换展示模式。
--               CourseDao.getCourse 另从主库读 userType：有登录会员(member.kind 0)时为 1，否则 0。
-- unit          课本的单元，按 sort 排序；isUnit 0 表示不是单元(只显示一页，不显示标题)。
-- lesson_group  单元中的课文组(选课页的一页)，按 sort 排序；image 为封面文件名。
-- lesson        课文组中的课文，按 sort 排序(整本书内从 1 起的顺序)。type：1 学习，2 测试；
--               mediaId/mediaType 用于取卡片描述，examId 为测试的 id，icon 为图标文件名。
CREATE TABLE book (bookId INTEGER PRIMARY KEY, companyId INTEGER NOT NULL DEFAULT 0, companyIdentifier TEXT, bookIdentifier TEXT, title TEXT, contentId INTEGER NOT NULL DEFAULT 0, contentType INTEGER NOT NULL DEFAULT 0, path TEXT, folder TEXT, coverFile TEXT, version TEXT, courseType INTEGER NOT NULL DEFAULT 0, freeCount INTEGER NOT NULL DEFAULT 0, themeColor INTEGER NOT NULL DEFAULT 0, cardSwitch INTEGER NOT NULL DEFAULT 0);
CREATE TABLE unit (unitId INTEGER PRIMARY KEY, bookId INTEGER NOT NULL, sort INTEGER NOT NULL DEFAULT 0, name TEXT, isUnit INTEGER NOT NULL DEFAULT 1);
CREATE TABLE lesson_group (groupId INTEGER PRIMARY KEY, unitId INTEGER NOT NULL, sort INTEGER NOT NULL DEFAULT 0, title TEXT, image TEXT);
CREATE TABLE lesson (lessonId INTEGER PRIMARY KEY, groupId INTEGER NOT NULL, sort INTEGER NOT NULL DEFAULT 0, title TEXT, type INTEGER NOT NULL DEFAULT 0, mediaId INTEGER NOT NULL DEFAULT 0, mediaType INTEGER NOT NULL DEFAULT 0, examId TEXT, icon TEXT);
