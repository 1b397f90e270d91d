/*
 * Same shape as HomePageListInfo: shuju and guanggao strings with getters and setters and no other
 * logic.
 */
package com.alvivio.weitu.fastjontools;

public class ModuleFatherInfo {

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
