package com.ixtatec.assistant;

public interface HeaderView {
	/**
	 * 初始状态
	 */
	void onStateNormal();

	/**
	 * 释放刷新
	 */
	void onStateReady();

	/**
	 * 刷新中
	 */
	void onStateRefreshing();

	/**
	 * 结束状态
	 *
	 * @param success true表示正常刷新成功，false表示刷新失败
	 */
	void onStateFinish(boolean success);

	/**
	 * 头部滚动时状态
	 * @param scale           百分比，可大于1（over scroll）
	 * @param headerHeight    HeaderView的高度
	 * @param refreshViewHeight 下拉刷新HeaderView的高度
	 */
	void onHeaderMove(double scale, int headerHeight, int refreshViewHeight);

	/**
	 * 显示头部
	 */
	void show();

	/**
	 * 隐藏头部
	 */
	void hide();

	/**
	 * 头部部局高度
	 */
	int getHeaderHeight();

	/**
	 * 更新刷新时间
	 */
	void setRefreshTime(long refreshTime);
}
