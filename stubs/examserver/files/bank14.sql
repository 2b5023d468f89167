-- Stand-in exam server's downloadable question bank for exam type "14" (会计从业资格 / 会计基础), served as /files/bank14.db.
-- Rebuild: rm -f stubs/examserver/files/bank14.db && sqlite3 stubs/examserver/files/bank14.db < stubs/examserver/files/bank14.sql
-- Same schema as bank/question.sql. T_QuestionType is identical to the bundled bank's: the app caches the types of the first bank it opens.

CREATE TABLE T_TKVersions (sVersion TEXT);
CREATE TABLE T_QuestionVersion (oid TEXT PRIMARY KEY, sName TEXT, sVersion TEXT, sDescription TEXT, examID TEXT);
CREATE TABLE T_Chapter (oid TEXT PRIMARY KEY, id INTEGER, sName TEXT, sDescription TEXT, sSubject TEXT, sParent INTEGER, Qvid TEXT, sSort INTEGER);
CREATE TABLE t_PaperInfo (oid TEXT PRIMARY KEY, sName TEXT, iTotalNum INTEGER, iTotalTime INTEGER, PaperType INTEGER, subjectId TEXT, sStatus TEXT, iTotalScore INTEGER, charptOid TEXT, sSort INTEGER);
CREATE TABLE T_PaperQuestion (paperQuestion_id TEXT PRIMARY KEY, PaperId TEXT, QuestionId TEXT, score REAL, Sort INTEGER);
CREATE TABLE T_QuestionType (oid TEXT PRIMARY KEY, sName TEXT, sDescription TEXT);
CREATE TABLE T_QuestionGroup (oid TEXT PRIMARY KEY, sTitle TEXT, uQuestionType TEXT, iState TEXT, vedioUrl TEXT, remark TEXT);
CREATE TABLE T_Question (qid TEXT PRIMARY KEY, gid TEXT, sTitle TEXT, sOptions TEXT, sAnswer TEXT, iComment TEXT, uKen TEXT, iScore REAL, uQuestionType TEXT, Sort INTEGER, tid INTEGER);
CREATE TABLE t_ken (oid TEXT PRIMARY KEY, sName TEXT, sDescription TEXT, sSort INTEGER);
CREATE TABLE t_papertype (typeId INTEGER PRIMARY KEY, typeName TEXT);

INSERT INTO T_TKVersions VALUES ('1.0.0');

INSERT INTO T_QuestionVersion VALUES ('qv14', '会计从业资格', '1.0.0', '下载题库', '14');

INSERT INTO T_Chapter VALUES
 ('km14',   1400, '会计基础',                 NULL, '1400', 0,    'qv14', 1),
 ('zj1401', 1410, '第一章 总论',              NULL, '1400', 1400, 'qv14', 1),
 ('jd1401', 1411, '第一节 会计的概念与目标',  NULL, '1400', 1410, 'qv14', 1);

INSERT INTO t_PaperInfo VALUES
 ('sj1401', '第一节 会计的概念与目标 章节练习', 3, 0, 1, '1400', '已启用', 5, 'jd1401', 1);

INSERT INTO T_QuestionType VALUES
 ('qt-dan', '单项选择题',   'singleChoose'),
 ('qt-duo', '多项选择题',   'multiSelect'),
 ('qt-pd',  '判断题',       'judgement'),
 ('qt-js',  '计算题',       'fill'),
 ('qt-fl',  '会计分录题',   'joumal'),
 ('qt-sw',  '实务操作题',   'operation'),
 ('qt-jf',  '计算分析题',   'analysis'),
 ('qt-al',  '综合题',       'caseAnalysis'),
 ('qt-bd',  '不定项选择题', 'itemSelect');

INSERT INTO t_ken VALUES
 ('kd1401', '会计的基本职能', '会计核算与会计监督', 1),
 ('kd1402', '会计的计量单位', '以货币为主要计量单位', 2);

INSERT INTO T_QuestionGroup VALUES
 ('qg1401', '<p>会计的基本职能是（ ）。</p>', 'qt-dan', '1', NULL, NULL),
 ('qg1402', '<p>下列关于会计监督职能的表述中，正确的有（ ）。</p>', 'qt-duo', '1', NULL, NULL),
 ('qg1403', '<p>会计以货币为主要计量单位，但并不排斥使用实物量度和劳动量度。（ ）</p>', 'qt-pd', '1', NULL, NULL);

INSERT INTO T_Question VALUES
 ('qs1401', 'qg1401', NULL, '<Li>A.会计核算与会计检查</Li><Li>B.会计核算与会计监督</Li><Li>C.会计控制与会计决策</Li><Li>D.会计预测与会计分析</Li>', 'B',
  '<p>会计的基本职能包括进行会计核算和实施会计监督两个方面。</p>', 'kd1401', 2, 'qt-dan', 1, 1),
 ('qs1402', 'qg1402', NULL, '<Li>A.会计监督包括对经济活动真实性的审查</Li><Li>B.会计监督包括对经济活动合法性的审查</Li><Li>C.会计监督包括对经济活动合理性的审查</Li><Li>D.会计监督只在经济活动结束后进行</Li>', 'A|B|C',
  '<p>会计监督是对经济活动的真实性、合法性和合理性进行审查，贯穿于事前、事中和事后。</p>', 'kd1401', 2, 'qt-duo', 1, 2),
 ('qs1403', 'qg1403', NULL, '<Li>A.正确</Li><Li>B.错误</Li>', '正确',
  '<p>会计以货币为主要计量单位，同时辅以实物量度和劳动量度。</p>', 'kd1402', 1, 'qt-pd', 1, 3);

INSERT INTO T_PaperQuestion VALUES
 ('pq1401', 'sj1401', 'qg1401', 2, 1),
 ('pq1402', 'sj1401', 'qg1402', 2, 2),
 ('pq1403', 'sj1401', 'qg1403', 1, 3);

INSERT INTO t_papertype VALUES (1, '章节练习'), (2, '专项练习'), (3, '模拟考试');
