/*
 * Shared constants for the game: screen size, image transforms, key bit masks, collision flags,
 * facing and direction signs, and action, hurt and game-state codes, plus many small numeric codes
 * under Chinese names. Classes get them by implementing the interface, as Logo does, and then use
 * the names unqualified. Many codes reuse the same value across different groups, so a number
 * alone does not tell which constant it came from.
 */
package src;

public interface GameData
{
	short LEFERECTW = 35;
	short LEFERECTH = 5;
	/**
	 * 24-bit RGB value in the 0xRRGGBB form that Graphics.setColor takes, the same form Logo uses
	 * for white and black.
	 */
	int SHADOWCOLOR = 0x3D3D3D;
	/**
	 * Logical screen size in pixels; Logo centres its images at WIDTH / 2 and HEIGHT / 2, that is
	 * 320 and 180.
	 */
	short WIDTH = 640;
	short HEIGHT = 360;
	/**
	 * Transform codes 0 to 7 have the same numbers as the MIDP Sprite TRANS_ constants, which is
	 * why they are not in numeric order; Logo passes TRANS_NONE, 0, to draw an image unchanged.
	 */
	byte TRANS_MIRROR_ROT180 = 1;
	byte TRANS_NONE = 0;
	byte TRANS_MIRROR = 2;
	byte TRANS_ROT180 = 3;
	byte TRANS_MIRROR_ROT270 = 4;
	byte TRANS_ROT90 = 5;
	byte TRANS_ROT270 = 6;
	byte TRANS_MIRROR_ROT90 = 7;
	int FONTW_CHT = 20;
	int FONTH_CHT = 26;
	/**
	 * Each key mask is one bit: digits 0 to 9 take bits 0 to 9 (1 to 512), # and * take bits 10
	 * and 11, the arrows bits 12 to 15, and A, B, C and SEND bits 16 to 19. Several keys can
	 * therefore be held in one int and tested with a bitwise AND.
	 */
	int GAME_KEY_UP = 4096; //up
	int GAME_KEY_DOWN = 8192; //down
	int GAME_KEY_LEFT = 16384; //left
	int GAME_KEY_RIGHT = 32768; //right
	int GAME_KEY_SHARP = 1024; //#
	int GAME_KEY_STAR = 2048; //*
	/**
	 * Same bit as GAME_KEY_SHARP, so the two names test the same key.
	 */
	int GAME_KEY_POUND = 1024;
	int GAME_KEY_0 = 1;
	int GAME_KEY_1 = 2;
	int GAME_KEY_2 = 4;
	int GAME_KEY_3 = 8;
	int GAME_KEY_4 = 16;
	int GAME_KEY_5 = 32;
	int GAME_KEY_6 = 64;
	int GAME_KEY_7 = 128;
	int GAME_KEY_8 = 256;
	int GAME_KEY_9 = 512;
	int GAME_KEY_A = 65536;
	int GAME_KEY_B = 131072;
	int GAME_KEY_C = 262144;
	int GAME_KEY_SEND = 524288;
	/**
	 * All 32 bits set (the int value -1), so ANDing it with any nonzero key state gives a nonzero
	 * result.
	 */
	int GAME_KEY_ANY = 0xffffffff;
	/**
	 * Collision sides are separate bits that can be combined, for example 1 | 4 = 5 marks both the
	 * up and the left side.
	 */
	byte COLLIDE_UP = 1;
	byte COLLIDE_DOWN = 2;
	byte COLLIDE_LEFT = 4;
	byte COLLIDE_RIGHT = 8;
	int LV = 6;
	int RV = 10;
	int HV = 3;
	int HB = 33;
	int LB = 36;
	int RB = 40;
	int LT = 20;
	int RT = 24;
	int HT = 17;
	byte NPC = 6;
	/**
	 * 30000 stays below the short maximum of 32767.
	 */
	short SHENGMINGMAX = 30000;
	short GONGJIMAX = 30000;
	short FALIMAX = 30000;
	/**
	 * FACE_ values are four distinct codes from 0 to 3. The DIR_ values below are signs instead:
	 * up and left share -1, down and right share 1, and 0 means no movement.
	 */
	byte FACE_UP = 0;
	byte FACE_DOWN = 1;
	byte FACE_LEFT = 2;
	byte FACE_RIGHT = 3;
	byte DIR_UP = -1;
	byte DIR_DOWN = 1;
	byte DIR_LEFT = -1;
	byte DIR_RIGHT = 1;
	byte DIR_NOMOVE = 0;
	byte COLLIDETYPE_ATTACK = 0;
	byte COLLIDETYPE_BEATTACK = 1;
	short BOSSLEFEH = 12;
	short BOSSLIFEW = 350;
	/**
	 * From here on, many codes share values, for example 朱雀之羽 and 英雄诞生 are both 29, so equal
	 * numbers do not mean equal constants; the largest value is 55, well within the byte range.
	 */
	byte 最大生命 = 3;
	byte 最大攻击 = 5;
	byte 最大内力 = 4;
	byte 最大防御 = 6;
	byte 最大暴击 = 7;
	byte 御用千年人参 = 10;
	byte 御用天山雪莲 = 9;
	byte 御用华佗仙丹 = 8;
	byte 千年人参 = 7;
	byte 天山雪莲 = 6;
	byte 华佗仙丹 = 5;
	byte 过期千年人参 = 4;
	byte 过期天山雪莲 = 3;
	byte 过期华佗仙丹 = 2;
	byte 地图 = 2;
	byte 武器 = 3;
	byte 宠物 = 4;
	byte 系统 = 4;
	byte 道具 = 7;
	byte 小兵 = 2;
	byte 头目 = 1;
	byte 巨岩 = 3;
	byte 山贼 = 2;
	byte 珍珠 = 21;
	byte 玉石 = 22;
	byte 白金 = 20;
	byte 银 = 18;
	byte 铜 = 15;
	byte 铁 = 16;
	byte 钢 = 17;
	byte 藏剑者 = 9;
	short TOUXIANGW = 55;
	short TOUXIANGH = 32;
	byte 感谢支持 = 21;
	byte 邪念 = 17;
	byte 灭黑龙 = 21;
	byte 渐入佳境 = 20;
	byte 水浒无双 = 2;
	byte 朱雀之羽 = 29;
	byte 龙无双 = 23;
	byte 真龙无双 = 24;
	byte 白虎之怒 = 27;
	byte 霸王之血 = 31;
	byte 狡诈之心 = 30;
	byte 英雄诞生 = 29;
	byte 天下无敌 = 28;
	byte 新手上路 = 0;
	byte 神仙酒 = 1;
	byte 龙渊 = 4;
	byte 小有名气 = 1;
	byte 小有积蓄 = 10;
	byte 小康水平 = 11;
	byte 杀敌数 = 10;
	byte 千人斩 = 15;
	byte 战神 = 19;
	byte 勇者 = 18;
	byte 百人斩 = 14;
	byte 动作达人 = 24;
	byte 宋兵 = 1;
	byte 菜农 = 4;
	byte 重甲兵 = 5;
	byte 爆弹兵 = 3;
	byte 女忍者 = 6;
	byte 重甲兵头 = 38;
	byte 女忍者头 = 41;
	byte 箱子 = 8;
	byte 屏幕内随机 = 1;
	byte 尊贵玩家 = 22;
	byte 富可敌国 = 13;
	byte 最高金钱 = 17;
	byte 圆盘上按下 = 14;
	byte 圆盘下按下 = 15;
	byte 圆盘左按下 = 16;
	byte 圆盘右按下 = 17;
	byte 攻击图标 = 6;
	byte 加速 = 7;
	byte 减速 = 1;
	byte 无限内力 = 14;
	byte 绕背 = 12;
	byte 主人 = 0;
	byte 作用者 = 1;
	byte 赌博等级 = 20;
	byte 喝酒等级 = 19;
	byte 偷菜等级 = 18;
	byte 无双 = 0;
	byte 剑谱 = 34;
	byte 剑谱蓝 = 36;
	byte 剑谱绿 = 35;
	byte 剑谱橙 = 38;
	byte 剑谱红 = 39;
	byte 剑谱紫 = 37;
	/**
	 * Action codes run from 0 to 9 with no gaps.
	 */
	byte ACTS_STAND = 0;
	byte ACTS_WALK = 1;
	byte ACTS_DEFANCE = 2;
	byte ACTS_BEHURT = 3;
	byte ACTS_DEATH = 4;
	byte ACTS_ATTACK = 5;
	byte ACTS_OUT = 6;
	byte ACTS_IN = 7;
	byte ACTS_CLOSED = 8;
	byte ACTS_OPENED = 9;
	byte ALIVESTATE_DEAD = 0;
	byte ALIVESTATE_LIVE = 1;
	byte ATTACKTYPE_HITBACK = 0;
	byte ATTACKTYPE_FLY = 1;
	byte ATTACKTYPE_LONGFLY = 2;
	byte ATTACKTYPE_NEARFLY = 3;
	byte ATTACKTYPE_HIGHFLY = 4;
	byte ATTACKTYPE_LOWFLY = 5;
	byte ATTACKTYPE_DOWN = 6;
	byte ATTACKTYPE_HITUP = 7;
	byte ATTACKTYPE_FLYUP = 8;
	byte ATTACKTYPE_FLYBACK = 9;
	byte ATTACKTYPE_HITLONGBACK = 10;
	byte ATTACKTYPE_BIGLONGFLY = 11;
	/**
	 * Hurt-state codes start at 4 rather than 0 and run to 9.
	 */
	byte HURTSTATE_FLY = 5;
	byte HURTSTATE_DOWN = 6;
	byte HURTSTATE_DIE = 7;
	byte HURTSTATE_CATCH = 8;
	byte HURTSTATE_CATCHFLY = 9;
	byte HURTSTATE_HURT = 4;
	/**
	 * Game states run from 0 to 18 with no gaps; Logo switches to GAMESTATE_MUSIC, 9, when its
	 * sequence ends.
	 */
	byte GAMESTATE_LOGO = 0;
	byte GAMESTATE_MENU = 1;
	byte GAMESTATE_VILLAGE = 2;
	byte GAMESTATE_FIGHT = 3;
	byte GAMESTATE_PAUSE = 4;
	byte GAMESTATE_LOADING = 5;
	byte GAMESTATE_TALK = 6;
	byte GAMESTATE_UI = 7;
	byte GAMESTATE_MINIMAP = 8;
	byte GAMESTATE_MUSIC = 9;
	byte GAMESTATE_CALL = 10;
	byte GAMESTATE_ASIDE = 11;
	byte GAMESTATE_WHOLEMAP = 12;
	byte GAMESTATE_MINIGAME0 = 13;
	byte GAMESTATE_MINIGAME1 = 14;
	byte GAMESTATE_MINIGAME2 = 15;
	byte GAMESTATE_BOSSDEATH = 16;
	byte GAMESTATE_SMS = 17;
	byte GAMESTATE_QQ = 18;
	/**
	 * Each combined key ORs an arrow bit with a digit bit, so one AND test matches either key. For
	 * example, 4100 = 4096 | 4 (GAME_KEY_UP plus GAME_KEY_2), 8448 = 8192 | 256 (down plus 8),
	 * 16400 = 16384 | 16 (left plus 4) and 32832 = 32768 | 64 (right plus 6).
	 */
	int KeyUp = 4100; //up
	int KeyDown = 8448; //down
	int KeyLeft = 16400; //left
	int KeyRight = 32832; //right
	/**
	 * KeyOK and KeyCancel have the same values as GAME_KEY_A and GAME_KEY_B.
	 */
	int KeyOK = 65536;
	int KeyCancel = 131072;
	/**
	 * GAME_KEY_C (262144) ORed with GAME_KEY_5 (32).
	 */
	int KeyFire = 262144 |
			32;
	/**
	 * The W-prefixed codes run from 0 to 17 with no gaps, so they can index an array of 18
	 * entries.
	 */
	byte W攻 = 0;
	byte W防 = 1;
	byte W暴 = 2;
	byte W生命 = 3;
	byte W内力 = 4;
	byte W致命 = 5;
	byte W普攻 = 6;
	byte W特攻 = 7;
	byte W中毒 = 8;
	byte W击晕 = 9;
	byte W减速 = 10;
	byte W强攻 = 11;
	byte W吸血 = 12;
	byte W吸收内力 = 13;
	byte W财富 = 14;
	byte W幸运 = 15;
	byte W移动加速 = 16;
	byte W内力无限 = 17;
	/**
	 * Same bits as KeyOK and KeyCancel.
	 */
	int KeyPause1 = 65536;
	int KeyPause2 = 131072;
	byte playerw = 22;
	byte playerh = 22;
	byte 攻击特效1 = 18;
	byte 攻击特效2 = 19;
	byte 铸造秘籍 = 1;
	byte 水平出屏消失 = 0;
	byte 纵向到边界消失 = 1;
	byte 静止 = 7;
	byte 标志 = 5;
	byte 特效 = 5;
	byte 效果 = 24;
	byte 作用者位置 = 0;
	byte 玩家位置 = 2;
	byte 玩家 = 0;
	byte 主线任务 = 1;
	byte 支线任务 = 2;
	byte 达成成就 = 2;
	byte 完成支线 = 3;
	byte 初始 = 0;
	byte 内力 = 8;
	byte 攻升 = 5;
	byte 防升 = 6;
	byte 攻击4 = 4;
	byte 攻击5 = 5;
	byte 属性 = 0;
	byte 虎啸 = 5;
	byte 圆盘 = 12;
	byte 大富豪 = 12;

	byte 野猪 = 13;
	byte 扫地僧 = 13;
	byte 鲁智深 = 7;
	byte 林冲 = 8;
	byte 陆谦 = 11;
	byte 蔡香 = 9;
	byte 李应 = 10;
	byte 蔡京 = 12;
	byte 剑客 = 3;
	byte 剑师 = 4;
	byte 剑帝 = 5;
	byte 正常 = 8;
	byte 玄铁 = 2;
	byte 酒神 = 26;
	byte 菜神 = 25;
	byte 赌神 = 27;
	byte 封技 = 4;
	byte 按下 = 9;
	byte 方向键 = 13;
	byte 同伴 = 10;
	byte 朱雀赤霄 = 16;
	byte 青龙湛卢 = 15;
	byte 青龙玉佩 = 28;
	byte 白虎牙 = 11;
	byte 玄武护符 = 26;
	byte 宅神 = 23;
	byte 武斗等级 = 21;
	byte 武斗牌 = 32;
	byte 信封 = 40;
	byte 赤炎 = 6;
	byte 云南白药 = 0;
	byte 元宝1 = 41;
	byte 元宝2 = 42;
	byte 元宝3 = 43;
	byte 元宝4 = 44;
	byte 元宝5 = 45;
	byte 元宝6 = 46;
	byte 很多 = 7;
	byte 金 = 19;
	byte 破铁 = 0;
	byte 任务 = 1;

	byte EFFTYPE_EFFECT = 0;
	byte EFFTYPE_FLYOBJ = 1;
	byte 万人之上 = 16;
	byte 专家 = 8;
	byte 中女忍者 = 39;
	byte 中宋兵 = 14;
	byte 中宋兵车 = 17;
	byte 中山贼 = 20;
	byte 中山贼车 = 23;
	byte 中李应 = 48;
	byte 中林冲 = 44;
	byte 中毒 = 0;
	byte 中爆弹兵 = 26;
	byte 中爆弹车 = 29;
	byte 中菜农 = 31;
	byte 中菜农车 = 34;
	byte 中蔡京 = 52;
	byte 中蔡香 = 46;
	byte 中重甲兵 = 36;
	byte 中野猪 = 54;
	byte 中陆谦 = 50;
	byte 中鲁智深 = 42;
	byte 元宝 = 33;
	byte 出口 = 9;
	byte 初宋兵车 = 16;
	byte 初山贼车 = 22;
	byte 初爆弹车 = 28;
	byte 初菜农车 = 33;
	byte 剑宗达人 = 6;
	byte 原地 = 23;
	byte 反击 = 13;
	byte 反向 = 3;
	byte 圆环 = 22;
	byte 大剑 = 1;
	byte 天朝威武 = 7;
	byte 宋兵车头 = 19;
	byte 对话1 = 20;
	byte 对话2 = 21;
	byte 对话图标 = 7;
	byte 山贼头 = 25;
	byte 战士 = 17;
	byte 攻击1 = 1;
	byte 攻击2 = 2;
	byte 攻击3 = 3;
	byte 攻击6 = 6;
	byte 攻击强化 = 11;
	byte 攻击按下 = 11;
	byte 攻击正常 = 10;
	byte 无敌 = 9;
	byte 昊天黄龙 = 22;
	byte 朱雀虹 = 10;
	byte 横先远离 = 10;
	byte 横先靠近 = 8;
	byte 武器收集 = 9;
	byte 武器秘籍 = 8;
	byte 水晶 = 23;
	byte 淬毒隋刃 = 12;
	byte 游戏时间 = 0;
	byte 玄武破 = 8;
	byte 真武巨阙 = 19;
	byte 眩晕 = 2;
	byte 纵先远离 = 11;
	byte 纵先靠近 = 9;
	byte 胜李应 = 15;
	byte 胜林冲 = 11;
	byte 胜蔡京 = 16;
	byte 胜蔡香 = 13;
	byte 胜陆谦 = 14;
	byte 胜鲁智深 = 12;
	/**
	 * Eight codes are declared in one statement, and each keeps its own value.
	 */
	byte 获得金钱 = 1, 花费金钱 = 2, 使用药品 = 3, 存档次数 = 7, 最高连击 = 8, 受伤次数 = 9, 击败头目 = 22, 开启宝箱 = 23;
	byte 钻石 = 24;
	byte 锻造武器 = 0;
	byte 防御强化 = 12;
	byte 陨星 = 25;
	byte 青龙吟 = 9;
	byte 高女忍者 = 40;
	byte 高宋兵 = 15;
	byte 高宋兵车 = 18;
	byte 高山贼 = 21;
	byte 高山贼车 = 24;
	byte 高李应 = 49;
	byte 高林冲 = 45;
	byte 高爆弹兵 = 27;
	byte 高爆弹车 = 30;
	byte 高菜农 = 32;
	byte 高菜农车 = 35;
	byte 高蔡京 = 53;
	byte 高蔡香 = 47;
	byte 高速移动 = 13;
	byte 高重甲兵 = 37;
	byte 高野猪 = 55;
	byte 高陆谦 = 51;
	byte 高鲁智深 = 43;
	byte 鬼神白虎牙 = 18;
	byte 黄金扫地僧 = 14;
	byte 黑龙 = 20;
}
