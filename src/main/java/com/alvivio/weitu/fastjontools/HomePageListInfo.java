/*
 * Keeps shuju and guanggao as raw strings behind getters and setters; any list inside them is not
 * parsed here.
 */
package com.alvivio.weitu.fastjontools;

/**
 * 浏览页面的列表数据，shuju为微图数据，guanggao为广告数据
 * @ClassName: HomePageListInfo
 */
public class HomePageListInfo {
	String shuju;

	public String getShuju() {
		return shuju;
	}

	public void setShuju(String shuju) {
		this.shuju = shuju;
	}

	public String getGuanggao() {
		return guanggao;
	}

	public void setGuanggao(String guanggao) {
		this.guanggao = guanggao;
	}

	String guanggao;

}
