/*
 * Empty JCommonService subclass that adds nothing to the inherited behaviour.
 */
package com.torvolin.smartfeeder.common.jpush;

import cn.jpush.android.service.JCommonService;

public class JpushService extends JCommonService {

}
