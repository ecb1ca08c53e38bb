/*
 * Static strings read by the activities: the ad platform ID and activity class names.
 */
package cc.mirivan;

public class Constanct {
    public  static  String mogoID="YOUR_MOGO_APP_ID"; //pid ：修改为应用在mogo平台注册的pid
    public  static  String className="com.rocking.games.thiefrun.GameActivity";//需要跳转的className名称
    public static String myclassName="cc.mirivan.XxmActivity";//闪屏页面的className名称
}
