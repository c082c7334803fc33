/*
 * Keeps keyboard input as bit masks, in two layers. The event methods (keyPressed, keyReleased,
 * setKeyCode, clearKeyCode) write raw fields as input arrives. GetKey then copies them into the
 * Cur* snapshot, and only the snapshot is read by the IsKey* queries. So GetKey has to run once
 * per frame before any query, or new input stays invisible. GetKey also clears the pressed and
 * released bits, so each press or release is reported for exactly one snapshot. isInArea and the
 * pointerArea table give rectangles that map screen touches to key masks or to indices.
 */
package src;

/**
 * Implementing GameData brings its constants into scope unqualified: the GAME_KEY_* and Key* masks
 * and WIDTH and HEIGHT used in the tables below.
 */
public class Control implements GameData{
    /**
     * Set by a press and cleared only by that key's release, KeyStateDestroy or the no-argument
     * keyReleased, so a held key stays set across frames.
     */
    static int KeyState = 0;       //键状态记录
    /**
     * Collects every press since the last GetKey; two different keys pressed in one frame are ORed
     * together and both appear in the next snapshot.
     */
    static int KeyDownState = 0; //按下键记录
    /**
     * Collects every release since the last GetKey; a key pressed and released before GetKey runs
     * shows up here and in KeyDownState at the same time, while its bit in KeyState is already
     * clear.
     */
    static int KeyUpState = 0;   //放开键记录

    /**
     * Only GetKey and ClearKey change these three fields, and the queries read nothing else.
     */
    static int CurKeyState = 0; //使用 GetKey 所存储的 键状态记录
    static int CurKeyDownState = 0; //使用 GetKey 所存储的按下键记录
    static int CurKeyUpState = 0;   //使用 GetKey 所存储的放开键记录

    /**
     * When false, keyPressed, keyReleased(int), setKeyCode and clearKeyCode drop their input and
     * wipe all raw state; the no-argument keyReleased does not check this flag.
     */
    static boolean KeyEnable = true;

/** 键按住后,持续累加的时间 */
    static int KeyHoldTime = 0; 

/**
 * 获取键值
 */
    private static final int GetKeyValue(int keyCode)
    {
        int code;
        // Most directions accept two codes, a negative one and a small positive one; for example
        // -1 and 1 both give GAME_KEY_UP. Cases 48 to 57 are the ASCII digits, 35 is '#' and 42 is
        // '*'.
        switch (keyCode) {
        case -1:
        case 1:
            code = GAME_KEY_UP;
            break;
        case -2:
        case 6:
            code = GAME_KEY_DOWN;
            break;
        case -3:
        case 2:
            code = GAME_KEY_LEFT;
            break;
        case -4:
        case 5:
            code = GAME_KEY_RIGHT;
            break;
        case 48:
            code = GAME_KEY_0;
            break;
        case 49:
            code = GAME_KEY_1;
            break;
        case 50:
            code = GAME_KEY_2;
            break;
        case 51:
            code = GAME_KEY_3;
            break;
        case 52:
            code = GAME_KEY_4;
            break;
        case 53:
            code = GAME_KEY_5;
            break;
        case 54:
            code = GAME_KEY_6;
            break;
        case 55:
            code = GAME_KEY_7;
            break;
        case 56:
            code = GAME_KEY_8;
            break;
        case 57:
            code = GAME_KEY_9;
            break;
        case 35:
            code = GAME_KEY_SHARP;
            break;
        case 42:
            code = GAME_KEY_STAR;
            break;
        case -22:
        case -7:
        case 22:
            code = GAME_KEY_B;
            break;
        case -21:
        case -6:
        case 21:
            code = GAME_KEY_A;
            break;
        case -20:
        case -5:
        case 20:
            code = GAME_KEY_C;
            break;
        // An unmapped code gives 0, so a press ORs nothing in; on release ~0 is all ones and
        // KeyState &= ~0 leaves it unchanged, so unknown keys have no effect.
        default:
            code = 0;
            break;

        }
        return code;
    }

/**
 * 清除键状态
 */
    public static final void KeyStateDestroy()
    {
        // Only the raw fields are wiped; the Cur* snapshot keeps its values until the next GetKey
        // or ClearKey, so queries in the current frame still see the old input.
        KeyState = 0;
        KeyDownState = 0;
        KeyUpState = 0;
    }

/**
 * 记录按键状态
 */
    public static final  void GetKey()
    {
        // The copy must come before the zeroing below, or the frame's edges would be lost;
        // KeyState is copied but not reset, because held keys carry over to later frames.
        CurKeyDownState = KeyDownState;
        CurKeyState = KeyState;
        CurKeyUpState = KeyUpState;
        // Zeroing here makes each edge last one snapshot: a key pressed before frame n's GetKey
        // makes IsKeyDown true during frame n and false after frame n+1's GetKey unless it is
        // pressed again.
        KeyDownState = 0;
        KeyUpState = 0;
    }

/**
 * 清除键状态的记录
 */
    public static final void ClearKey()
    {
        // Only the snapshot is cleared, so queries return false for the rest of the frame; raw
        // KeyState is kept, so keys still held reappear at the next GetKey.
        CurKeyDownState = 0;
        CurKeyState = 0;
        CurKeyUpState = 0;
    }

/**
 * 判断当前某键是否按下
 */
    public static final boolean IsKeyDown(int TheKey)
    {
        // TheKey may OR several masks together; the result is true if any one of its bits was
        // pressed in this snapshot.
        return ((CurKeyDownState & TheKey) != 0);
    }

/**
 * 判断当前某键是否放开
 */
    public static final boolean IsKeyUp(int TheKey)
    {
        // Same any-bit rule as IsKeyDown, applied to the snapshot's release edges.
        return ((CurKeyUpState & TheKey) != 0);
    }

/**
 * 判断当前某键是否按住
 */
    public static final boolean IsKeyHold(int TheKey)
    {
        // Unlike IsKeyDown, this stays true on every frame for as long as the key remains held.
        return ((CurKeyState & TheKey) != 0);
    }

/**
 * 判断当前某键是否按住(带延迟)
 */
    public static final boolean IsKeyHold(int TheKey, int HoldTime)
    {
        // KeyHoldTime counts calls, not time, and is shared by every key and caller; any press or
        // release event resets it to 0. With HoldTime 3, calls one to three give counts 1 to 3 and
        // return false; the fourth gives 4, which is more than 3, so the code clamps to 3 and
        // returns the held bit. From then on, each call returns the held bit until the next event
        // resets the count. Calling this twice per frame uses up the delay twice as fast.
        if (++KeyHoldTime > HoldTime)
        {
            // Clamping keeps the counter from growing without bound and keeps it just past the
            // threshold, so every later call passes the test.
            KeyHoldTime = HoldTime;
            return ((CurKeyState & TheKey) != 0);
        }
        return false;
    }

/**
 * 按下按键事件
 */
    public static final void keyPressed(int keyCode)
    {
        // While input is disabled, a press is discarded and even keys held from earlier lose their
        // bits, so no release edge is recorded for them.
        if (!KeyEnable)
        {
            KeyStateDestroy();
        }
        else
        {
            int Code = GetKeyValue(keyCode);
            // A press sets both the one-frame down edge and the persistent held bit.
            KeyDownState |= Code;
            KeyState |= Code;
            // Restarts the IsKeyHold(key, time) delay, so a repeat waits the full HoldTime after
            // each new event.
            KeyHoldTime = 0;
        }
    }

/**
 * 放开按键事件
 */
    public static final void keyReleased(int keyCode)
    {
        if (!KeyEnable)
        {
            KeyStateDestroy();
        }
        else
        {
            int Code = GetKeyValue(keyCode);
            KeyUpState |= Code;
            // Clears only this key's held bit; other keys held at the same time remain set.
            KeyState &= (~Code);
            KeyHoldTime = 0;
        }
    }

/**
 * 放开所有按住的键
 */
    
    public static final void keyReleased()
    {
        // Releases every key currently held: each one gets an up edge and KeyState ends at 0. This
        // works even when KeyEnable is false.
        int Code = KeyState;
        KeyUpState |= Code;
        KeyState &= (~Code);
        KeyHoldTime = 0;
    }

    /**
     * area[0..3] is x, y, width and height, and any further elements are ignored. The test is
     * strict, so points on an edge miss: for {0, 280, 80, 80}, x must be 1 to 79 and y 281 to 359.
     */
    static boolean isInArea(int area[], int x, int y) {
          
        return !(x <= area[0] || x >= area[0] + area[2] || y <= area[1] || y >= area[1] + area[3]);
    }

    
/**
 * 接收键的状态
 */
    public static final void setKeyCode(int key)
    {
        // Takes a mask that is already mapped and skips GetKeyValue; otherwise it behaves like
        // keyPressed, so it can feed masks such as the ones in pointerArea directly.
        if (!KeyEnable)
    {
        KeyStateDestroy();
    }
        else
    {
        // As in keyPressed, this sets both the down edge and the held bit, so the next GetKey
        // reports the key as pressed and held.
        KeyDownState |= key;
        KeyState |= key;
        KeyHoldTime = 0;
    }
    }

/**
 * 清除键的状态
 */
    public static final void clearKeyCode(int key){
        
        // The release counterpart of setKeyCode: it takes a mapped mask and follows the same
        // disabled-input rule as keyReleased(int).
        if (!KeyEnable)
    {
        KeyStateDestroy();
    }
        else
    {
        KeyUpState |= key;
        // Several bits can be released at once by passing an ORed mask; bits that were not held
        // stay clear.
        KeyState &= (~key);
        KeyHoldTime = 0;
    }
    }

/** 触摸区域, 每个区域前四项为 x, y, 宽, 高 */
     static int pointerArea[][][] = {

        // 0
        { { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 1
        { { 590, 30, 43, 43, 1, 1, 8, 9 }, { 290, 30, 43, 43, KeyCancel, 0, 8, 9 }, { 350, 30, 43, 43, GAME_KEY_1, 0, 8, 9 }, { 410, 30, 43, 43, GAME_KEY_0, 0, 8, 9 },
                { 470, 30, 43, 43, GAME_KEY_3, 0, 8, 9 }, { 530, 30, 43, 43, KeyOK, 0, 8, 9 } },

        // 2
        { { 590, 30, 43, 43, 1, 1, 8, 9 }, { 547, 268, 68, 66, KeyFire, 0, 10, 11 }, { 509, 188, 54, 50, GAME_KEY_7, 0, 8, 9 },
                { 464, 240, 52, 47, GAME_KEY_9, 0, 8, 9 }, { 573, 178, 69, 57, GAME_KEY_STAR, 0, 8, 9 }, { 450, 304, 66, 60, GAME_KEY_SHARP, 0, 8, 9 },
                { 290, 30, 43, 43, KeyCancel, 0, 8, 9 }, { 350, 30, 43, 43, GAME_KEY_1, 0, 8, 9 }, { 410, 30, 43, 43, GAME_KEY_0, 0, 8, 9 }, { 470, 30, 43, 43, GAME_KEY_3, 0, 8, 9 },
                { 530, 30, 43, 43, KeyOK, 0, 8, 9 } },

        // 3
        { { 0, 0, WIDTH, HEIGHT, GAME_KEY_5, 0 } },

        // 4
        { { 0, 0, WIDTH, HEIGHT, GAME_KEY_0, 0 } },

        // 5
        { { 102, 160, 90, 45, KeyOK, 0 }, { 450, 160, 90, 45, KeyCancel, 0 } },

        // 6
        { { 34, 114, 103, 64, KeyUp, 0 }, { 34, 287, 103, 64, KeyDown, 0 }, { 5, 195, 160, 63, KeyFire, 0 } },

        // 7
        { { 219, 132, 101, 88, KeyLeft, 0 }, { 403, 132, 101, 88, KeyRight, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 8
        { { 213, 232, 73, 65, KeyLeft, 0 }, { 354, 232, 73, 65, KeyRight, 0 }, { 263, 5, 123, 70, KeyUp, 0 }, { 284, 301, 80, 43, KeyDown, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 9
        { { 560, 280, 80, 80, KeyCancel, 0 } },

        // 10
        { { 0, 0, WIDTH, HEIGHT, GAME_KEY_ANY, 0 } },

        // 11
        { },

        // 12
        { { 516, 75, 94, 77, 0, 1 },
                { 492, 163, 107, 73, 1, 1 },
                { 368, 124, 92, 81, 2, 1 },
                { 449, 243, 88, 81, 3, 1 },
                { 318, 221, 99, 88, 4, 1 },
                { 93, 244, 94, 74, 5, 1 },
                { 175, 172, 95, 79, 6, 1 },
                { 67, 23, 94, 85, 7, 1 },
                { 168, 79, 87, 80, 8, 1 },
                { 41, 117, 93, 80, 9, 1 },
                { 255, 36, 83, 64, 10, 1 },
                { 396, 16, 104, 88, 11, 1 } },

        // 13
        { { 240, 50, 150, 36, 0, 1 },
                { 240, 90, 150, 36, 1, 1 },
                { 240, 130, 150, 36, 2, 1 },
                { 240, 170, 150, 36, 3, 1 },
                { 240, 210, 150, 36, 4, 1 },
                { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 14
        { { 250, 50, 146, 40, 0, 1 },
                { 250, 92, 146, 40, 1, 1 },
                { 250, 135, 146, 40, 2, 1 },
                { 250, 179, 146, 40, 3, 1 },
                { 250, 220, 146, 40, 4, 1 },
                { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 15
        { { 102, 160, 90, 45, KeyOK, 0 }, { 450, 160, 90, 45, KeyCancel, 0 }, { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 16
        { { 0, 0, 120, 30, 0, 1 },
                { 120, 0, 120, 30, 1, 1 },
                { 240, 0, 120, 30, 2, 1 },
                { 360, 0, 120, 30, 3, 1 },
                { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 17
        { { 0, 0, 120, 30, 0, 1 },
                { 120, 0, 120, 30, 1, 1 },
                { 240, 0, 120, 30, 2, 1 },
                { 360, 0, 120, 30, 3, 1 },
                { 66, 50, 158, 45, 0, 1 },
                { 66, 107, 158, 45, 1, 1 },
                { 66, 162, 158, 45, 2, 1 },
                { 66, 215, 158, 45, 3, 1 },
                { 66, 271, 158, 45, 4, 1 },
                { 1, 33, 52, 44, KeyUp, 0 },
                { 1, 273, 52, 44, KeyDown, 0 },
                { 0, 318, 60, 41, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 18
        { { 180, 94, 80, 60, 0, 1 },
                { 269, 94, 80, 60, 1, 1 },
                { 358, 94, 80, 60, 2, 1 },
                { 0, 318, 60, 41, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 19
        { { 191, 85, 107, 95, 0, 1 },
                { 304, 85, 107, 95, 1, 1 },
                { 0, 318, 60, 41, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 20
        { { 232, 85, 178, 83, KeyOK, 0 }, { 0, 318, 60, 41, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 21
        { { 357, 60, 90, 60, KeyUp, 0 },
                { 357, 128, 90, 60, KeyDown, 0 },
                { 0, 318, 60, 41, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 22
        { { 0, 0, 120, 30, 0, 1 },
                { 120, 0, 120, 30, 1, 1 },
                { 240, 0, 120, 30, 2, 1 },
                { 360, 0, 120, 30, 3, 1 },
                { 250, 53, 140, 45, 0, 1 },
                { 250, 105, 140, 45, 1, 1 },
                { 250, 152, 140, 45, 2, 1 },
                { 250, 203, 140, 45, 3, 1 },
                { 250, 252, 140, 45, 4, 1 },
                { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 23
        { { 74, 46, 192, 26, 0, 1 },
                { 74, 82, 192, 26, 1, 1 },
                { 74, 116, 192, 26, 2, 1 },
                { 74, 151, 192, 26, 3, 1 },
                { 74, 186, 192, 26, 4, 1 },
                { 74, 221, 192, 26, 5, 1 },
                { 74, 256, 192, 26, 6, 1 },
                { 66, 291, 158, 45, 7, 1 },
                { 1, 17, 58, 55, KeyUp, 0 }, { 1, 275, 58, 55, KeyDown, 0 },
                { 560, 280, 80, 80, KeyCancel, 0 } },

        // 24
        { { 0, 0, 120, 30, 0, 1 },
                { 120, 0, 120, 30, 1, 1 },
                { 560, 280, 80, 80, KeyCancel, 0 } },

        // 25
        { { 0, 0, 120, 30, 0, 1 },
                { 120, 0, 120, 30, 1, 1 },
                { 74, 46, 192, 26, 0, 1 },
                { 74, 82, 192, 26, 1, 1 },
                { 74, 116, 192, 26, 2, 1 },
                { 74, 151, 192, 26, 3, 1 },
                { 74, 186, 192, 26, 4, 1 },
                { 74, 221, 192, 26, 5, 1 },
                { 74, 256, 192, 26, 6, 1 },
                { 66, 291, 158, 45, 7, 1 },
                { 1, 17, 58, 55, KeyUp, 0 }, { 1, 275, 58, 55, KeyDown, 0 },
                { 0, 318, 60, 41, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 26
        { { 214, 84, 215, 33, 0, 1 },
                { 214, 124, 215, 33, 1, 1 },
                { 102, 160, 90, 45, KeyOK, 0 }, { 450, 160, 90, 45, KeyCancel, 0 },
                { 0, 318, 60, 41, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 27
        { { 307, 28, 27, 27, 0, 1 },
                { 200, 28, 27, 27, 1, 1 },
                { 200, 64, 27, 27, 2, 1 },
                { 100, 64, 27, 27, 3, 1 },
                { 307, 64, 27, 27, 4, 1 },
                { 413, 64, 27, 27, 5, 1 },
                { 513, 64, 27, 27, 6, 1 },
                { 200, 99, 27, 27, 7, 1 },
                { 100, 99, 27, 27, 8, 1 },
                { 360, 99, 27, 27, 9, 1 },
                { 467, 99, 27, 27, 10, 1 },
                { 282, 144, 27, 27, 11, 1 },
                { 100, 144, 27, 27, 12, 1 },
                { 413, 144, 27, 27, 13, 1 },
                { 513, 144, 27, 27, 14, 1 },
                { 100, 182, 27, 27, 15, 1 },
                { 513, 182, 27, 27, 16, 1 },
                { 200, 182, 27, 27, 17, 1 },
                { 307, 182, 27, 27, 18, 1 },
                { 413, 182, 27, 27, 19, 1 },
                { 100, 218, 27, 27, 20, 1 },
                { 200, 218, 27, 27, 21, 1 },
                { 362, 218, 27, 27, 22, 1 },
                { 513, 218, 27, 27, 23, 1 },
                { 362, 258, 27, 27, 24, 1 },
                { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 28
        { { 228, 76, 196, 30, 0, 1 },
                { 228, 114, 196, 30, 1, 1 },
                { 228, 155, 196, 30, 2, 1 },
                { 147, 195, 94, 48, KeyOK, 0 }, { 400, 195, 94, 48, KeyCancel, 0 } },

        // 29
        { { 258, 68, 120, 25, 0, 1 },
                { 258, 103, 120, 25, 1, 1 },
                { 258, 139, 120, 25, 2, 1 },
                { 258, 172, 120, 25, 3, 1 },
                { 147, 195, 94, 48, KeyOK, 0 }, { 400, 195, 94, 48, KeyCancel, 0 } },

        // 30
        { { 66, 50, 158, 45, 0, 1 },
                { 66, 107, 158, 45, 1, 1 },
                { 66, 162, 158, 45, 2, 1 },
                { 66, 215, 158, 45, 3, 1 },
                { 66, 271, 158, 45, 4, 1 },
                { 1, 33, 52, 44, KeyUp, 0 },
                { 1, 273, 52, 44, KeyDown, 0 },
                { 0, 318, 60, 41, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 31
        { { 147, 195, 94, 48, KeyOK, 0 }, { 400, 195, 94, 48, KeyCancel, 0 } },

        // 32
        { { 529, 201, 80, 80, GAME_KEY_5, 0, 10, 11 } },

        // 33
        { { 120, 174, 90, 70, KeyLeft, 0 }, { 428, 174, 90, 70, KeyRight, 0 },
                { 258, 11, 132, 61, KeyUp, 0 }, { 258, 98, 132, 61, KeyDown, 0 },
                { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 34
        { { 120, 174, 90, 70, KeyLeft, 0 }, { 428, 174, 90, 70, KeyRight, 0 },
                { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 35
        { { 56, 215, 47, 50, KeyUp, 0, 12, 14, 0, -4 },
                { 56, 295, 47, 50, KeyDown, 0, 12, 15, 0, 4 },
                { 15, 260, 40, 50, KeyLeft, 0, 12, 16, -4, 0 },
                { 104, 260, 40, 50, KeyRight, 0, 12, 17, 4, 0 },
                { 550, 240, 80, 80, KeyFire, 0, 10, 11, 7, 0, 0 } },

        // 36
        { },

        // 37
        { { 590, 30, 43, 43, 1, 1, 8, 9 },
                { 547, 268, 68, 66, KeyFire, 0, 10, 11 },
                { 509, 188, 54, 50, GAME_KEY_7, 0, 8, 9 },
                { 464, 240, 52, 47, GAME_KEY_9, 0, 8, 9 },
                { 573, 178, 69, 57, GAME_KEY_STAR, 0, 8, 9 },
                { 450, 304, 66, 60, GAME_KEY_SHARP, 0, 8, 9 } },

        // 38
        { { 590, 30, 43, 43, 1, 1, 8, 9 } },

        // 39
        { { 228, 76, 196, 30, 0, 1 },
                { 228, 114, 196, 30, 1, 1 },
                { 228, 155, 196, 30, 2, 1 },
                { 147, 195, 94, 48, KeyOK, 0 }, { 400, 195, 94, 48, KeyCancel, 0 },
                { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 40
        { { 147, 195, 94, 48, KeyOK, 0 }, { 400, 195, 94, 48, KeyCancel, 0 },
                { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 } },

        // 41
        { { 0, 280, 80, 80, KeyOK, 0 }, { 560, 280, 80, 80, KeyCancel, 0 },
                { 200, 5, 100, 30, KeyLeft, 0 }, { 350, 5, 100, 30, KeyRight, 0 } },

    };
}
