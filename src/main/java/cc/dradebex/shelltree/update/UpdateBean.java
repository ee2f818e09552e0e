package cc.dradebex.shelltree.update;

import cc.dradebex.network.BaseBean;

//更新接口返回数据
public class UpdateBean extends BaseBean {
  /**
   * UpdateManager compares these flags against 1 for yes and 0 for no.
   */
  public int isUpdate; //是否有新版本
  public int IsForceUpgrade; //是否强制更新
  public String AppVersionCode; //版本号
  public String url; //下载链接
}
