/*
 * Holds two behaviour flags that start true; the class has no setters, so both getters always
 * return true.
 */
package br.com.bellalio.versioncontrol.api;

/**
 * Define o comportamento do controle de versão: tela de bloqueio e notificação de atualização, ambas ligadas por padrão.
 */
public class BehaviourConfig {

	private boolean showBlockScreen = true;
	private boolean showUpdateNotification = true;

	public boolean isShowBlockScreen() {
		return showBlockScreen;
	}

	public boolean isShowUpdateNotification() {
		return showUpdateNotification;
	}
}
