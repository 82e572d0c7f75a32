-- 主数据库 vvportal_main.db：DbManager.getInstance().openDatabase() 返回的 DbConnection。
-- 首次打开时 SchemaHelper 逐条执行本文件(语句以 ; 结束，以 -- 开头的行是注释)。
--
-- member        用户，每种一行：kind 0 = 登录的会员，kind 1 = 游客(设备)账号。
--               UserRepository.loadMembers 返回 [kind 0 的会员, kind 1 的会员]，没有的为 null。
--               写入：INSERT OR REPLACE INTO member (kind, id, name) VALUES (?, ?, ?)
-- app_token     token 及其签名，只有一行(id = 1)，updated 为秒。
-- app_info      应用信息，名称 -> 值。
-- resource_path 资源名 -> 相对路径(拼在 AppConfig.baseUrl 之后)。
CREATE TABLE member (kind INTEGER PRIMARY KEY, id INTEGER NOT NULL, name TEXT);
CREATE TABLE app_token (id INTEGER PRIMARY KEY, token TEXT, nonce TEXT, sign TEXT, method TEXT, updated INTEGER NOT NULL DEFAULT 0);
CREATE TABLE app_info (name TEXT PRIMARY KEY, value TEXT);
CREATE TABLE resource_path (name TEXT PRIMARY KEY, path TEXT);
