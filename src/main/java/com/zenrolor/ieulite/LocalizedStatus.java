/*
 * Translates status key strings into display text for the default locale or for a given one. The
 * INDEX constant holds the keys, and every other constant holds its language's texts at the same
 * positions. translateFor picks the constant whose language code matches the locale, falling back
 * to ENGLISH. It then finds the key's position in INDEX and returns the text at that position in
 * the chosen constant. A key that is not found yields an empty string.
 */
package com.zenrolor.ieulite;

import java.util.Locale;

// カスタムステータスのローカライズ
enum LocalizedStatus {
	/**
	 * INDEX has a null language code, so the language match never selects it. Its texts are the
	 * lookup keys, not display text.
	 */
	INDEX(null,"DEVICE_STS_AVAILABLE","DEVICE_STS_IN_USE","DEVICE_STS_STANDBY","DEVICE_STS_NOT_FOUND","DEVICE_STS_SRC_SIG"
		,"DEVICE_EXT_STS_IDLE","DEVICE_EXT_STS_SC","DEVICE_EXT_STS_SC_INT","DEVICE_EXT_STS_MC","DEVICE_EXT_STS_MC_MAX"
		,"DEVICE_EXT_STS_APP")
	,ENGLISH("en","Available","Busy","Standby","Search failed","Another input is active"
		,"Idle","Busy, Interrupt disable","Available, Interrupt enable","Available, Accepting connections","Busy, Max connections"
		,"Busy, Another application")
	,JAPANESE("ja","利用可能","使用中","スタンバイ","検索失敗","別入力使用中"
		,"未使用","使用中・割込禁止","使用中・割込許可","使用中・割込受付中","使用中・接続上限"
		,"使用中・別アプリケーション")
	,FRENCH("fr","Disponible","Occupé","Veille","Echec de la recherche","Une autre entrée est active"
		,"Ralenti","Occupé, Désactivation d'interruption","Disponible, Activation d'interruption","Disponible, Acceptant les connections","Occupé, Connexions maximum"
		,"Occupé, Une autre application")
	,GERMAN("de","Verfügbar","Besetzt","Standby","Suche fehlgeschlagen","Anderer Eingang ist aktiviert"
		,"Leerlauf","Besetzt, Unterbrechung deaktivieren","Verfügbar, Unterbrechung aktivieren","Verfügbar, Akzeptiere Verbindungen","Besetzt, Maximale Verbindungen"
		,"Besetzt, Andere Anwendung")
	,ITALIAN("it","Disponibile","Occupato","Standby","Ricerca non riuscita","Un altro ingresso è attivo"
		,"Inattivo","Occupato, interrompi la disabilitazione","Disponibile, interrompi l’abilitazione","Disponibile, collegamenti in corso di accettazione","Occupato, numero massimo di collegamenti"
		,"Occupato, un’altra applicazione")
	,KOREAN("ko","사용 가능","사용 중","대기","검색 실패","다른 입력이 사용중"
		,"대기 상태","사용 중, 인터럽트 사용 안 함","사용 가능, 인터럽트 활성화","사용 가능, 연결 허용 중","사용 중, 최대 연결"
		,"사용 중, 다른 응용 프로그램")
	,Portuguese("pt","Disponível","Ocupado","Em espera","Pesquisa falhou","Um outro input está ativo"
		,"Ocioso","Ocupado, Desativar interrupção","Disponível, Ativar interrupção","Disponível, Aceitar conexões","Ocupado, Conexões máximas"
		,"Ocupado, Outro aplicativo")
	,RUSSIAN("ru","Доступен","Занят","Режим ожидания","Ошибка поиска","Активен другой вход"
		,"Режим ожидания","Занят, прерывание отключено","Доступен, прерывание включено","Доступен, принимается соединение","Занят, максимум соединений"
		,"Занят, другое приложение")
	,SWEDISH("sv","Tillgänglig","Upptagen","Standby","Sökning misslyckades","En annan input är aktiv"
		,"Väntar","Upptaget, avbrott inaktiverat","Tillgänglig, avbrott aktiverat","Tillgänglig, accepterar anslutningar","Upptagen, max anslutningar"
		,"Upptagen, annan applikation")
	,SPANISH("es","Disponible","Ocupado","En espera","La búsqueda ha fallado","Hay otra entrada activa"
		,"En reposo","Ocupado, Interrupción deshabilitada","Disponible, Interrupción habilitada","Disponible, Aceptar conexiones","Ocupado, Conexiones máximas"
		,"Ocupado, Otra aplicación")
	,SIMPLIFIED_CHINESE("zh","可用","忙碌","待机","搜索失败","正在使用其它输入"
		,"闲置","忙碌，中断禁用","可用，中断启用","可用，接受连接","忙碌，最大连接"
		,"忙碌，另一应用程序");
	/**
	 * There are eleven slots, one per text argument of the constructor, and each position means
	 * the same status in every constant. A new status needs a slot here, a constructor parameter
	 * and a value in every constant, INDEX included.
	 */
	String [] localizedTexts = new String [11];
	String languageCode;
	/**
	 * The texts are stored in argument order, so the argument order fixes which position each
	 * status takes.
	 */
	LocalizedStatus(String language, String available, String inUse, String standby,String notFound
			,String otherSource,String idle, String singleConnection, String singleConnectionInterrupt, String multiConnection,String multiConnectionMax
			,String otherApplication)
	{
		languageCode = language;
		localizedTexts[0] = available;
		localizedTexts[1] = inUse;
		localizedTexts[2] = standby;
		localizedTexts[3] = notFound;
		localizedTexts[4] = otherSource;
		localizedTexts[5] = idle;
		localizedTexts[6] = singleConnection;
		localizedTexts[7] = singleConnectionInterrupt;
		localizedTexts[8] = multiConnection;
		localizedTexts[9] = multiConnectionMax;
		localizedTexts[10] = otherApplication;
	}
	/**
	 * The default locale is read on every call, so a locale change takes effect on the next
	 * translation.
	 */
	static String translate(String in) {
		Locale current = Locale.getDefault();
		return translateFor(current, in);
	}
	static String translateFor(Locale language, String in)
	{
		// ENGLISH is the fallback for unmatched languages; for example a locale with language "nl"
		// matches no constant and gets English text.
		LocalizedStatus status = ENGLISH;
		for (LocalizedStatus one : LocalizedStatus.values()) {
			// Only the language part is compared, so zh_CN and zh_TW both map to
			// SIMPLIFIED_CHINESE, and the first match in declaration order wins.
			if (language.getLanguage().equals(one.languageCode)) {
				status = one;
				break;
			}
		}
		// The key is found by linear scan. For example, "DEVICE_EXT_STS_MC" sits at index 8, so
		// for a Japanese locale the result is "使用中・割込受付中". A null key equals no entry.
		for (int i=0; i<INDEX.localizedTexts.length; i++) {
			if (INDEX.localizedTexts[i].equals(in)) {
				return status.localizedTexts[i];
			}
		}
		// An unknown or null key gives an empty string, not the key itself.
		return "";
	}
}
