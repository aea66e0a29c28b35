/*
 * Maps a user's body shape and goal to a measurement algorithm number through a fixed table. It
 * also packs an algorithm with the athlete flag into the value the scale protocols expect.
 */
package qn.sdk.core.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * 根据用户身材和目标匹配测量算法。
 * <p>
 * 身材和目标都未设置时为0(使用设备默认算法)；只设置了其中一个时为-1(不接受)。都设置时:
 * <pre>
 *               GOAL_LOSE_FAT  GOAL_STAY_HEALTH  GOAL_GAIN_MUSCLE
 * SHAPE_SLIM         -1               2                 3
 * SHAPE_NORMAL        4              10                 3
 * SHAPE_STRONG        4               5                 5
 * </pre>
 * 10同样表示使用设备默认算法；偏瘦的用户不接受减脂目标。
 */
public class AlgorithmMatcher {
    /**
     * Rows are indexed by shape code minus one and columns by goal code minus one, in the order of
     * the class table.
     */
    private static final int[][] ALGORITHMS = {
            {-1, 2, 3},
            {4, 10, 3},
            {4, 5, 5}
    };

    public static int matchAlgorithm(UserShape shape, UserGoal goal) {
        boolean noShape = shape == UserShape.SHAPE_NONE;
        boolean noGoal = goal == UserGoal.GOAL_NONE;
        if (noShape && noGoal) {
            return 0;
        }
        // Only the case where exactly one of the two is NONE reaches here, since both being NONE
        // returned above.
        if (noShape || noGoal) {
            return -1;
        }
        // For example a shape code of 2 and a goal code of 1 select row 1, column 0, giving 4.
        return ALGORITHMS[shape.getCode() - 1][goal.getCode() - 1];
    }

    /**
     * 转为wsp和用户管理秤协议中的算法值：低4位为算法，运动员模式(athleteType为1)再置上第5位，
     * 例如athleteType 1、算法3得到0x13。
     */
    public static int toProtocolAlgorithm(int athleteType, int algorithm) {
        // Only the low 4 bits survive, so algorithm 0x12 with athleteType 0 gives 0x02; any
        // athleteType other than 1 leaves bit 4 clear.
        int value = algorithm & 0x0F;
        return athleteType == 1 ? value | 0x10 : value;
    }
}
