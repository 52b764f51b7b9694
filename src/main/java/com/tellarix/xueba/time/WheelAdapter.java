/*
 * Supplies a wheel's item count, item text and longest item length.
 */
package com.tellarix.xueba.time;

public interface WheelAdapter{
	  //返回滚动器项数
	  int getItemsCount();
	  //获取滚动器指定项
	  String getItem(int index);
	  //获取滚动器显示项最大长度
	  int getMaximumLength();
}
