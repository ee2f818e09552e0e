package cc.dradebex.shelltree.home.beans;

import cc.dradebex.network.BaseBean;

////描述内容: 首页模块bean
////包名: cc.dradebex.shelltree.home.beans
public class BlockBean extends BaseBean {
}
