/*
 * Supplies the German wording for the Strings interface as a single Kotlin object in which every
 * member overrides a property declared there. Because it is an object, there is one instance,
 * created on first use, and every value is a fixed string literal, so reads have no side effects
 * and need no particular order. Members are grouped by name prefix: action, field, dialog, page,
 * tab, menu, section, info, link, value, prefix/postfix, msg and tsk. A few values are format or
 * template text: field_balance holds a %d specifier, and most msg_ and tsk_ bodies carry brace
 * tokens such as {sender} that are stored here verbatim. If an override is removed, the member
 * falls back to whatever Strings declares for it, and compilation fails if Strings gives no
 * default.
 */
package com.ixdeno.edictagui.localization

/**
 * Each override must match a property of Strings in name and type. A value whose type is inferred
 * from a string literal is a String, which satisfies a String-typed property in the interface.
 */
object GermanStrings : Strings {

    /**
     * This is the only member with an explicit ": String" type; the inferred types below override
     * in the same way. The same product name also appears inside info_registration_sent,
     * info_not_verified and info_reset_password, so renaming it means editing those sentences as
     * well.
     */
    override val appName: String = "Edicta"

    /**
     * Labels for the two ends of a message. The word "Von" is also the value of field_start_at,
     * but the members are separate and can be changed independently.
     */
    override val msg_from = "Von"
    override val msg_to = "An"
    /**
     * Most action labels are infinitives such as "Abbrechen" or "Speichern". A few are nouns
     * (action_breach, action_excuse, action_confess, action_create_message), and action_send_code
     * is a first-person imperative sentence instead.
     */
    override val action_ok = "Ok"
    override val action_cancel = "Abbrechen"
    override val action_continue = "Fortfahren"
    override val action_login = "Anmelden"
    override val action_create_account = "Konto erstellen"
    override val action_forgot_password = "Passwort vergessen"
    override val action_register = "Registrieren"
    override val action_add_photo = "Photo einfügen"
    override val action_save = "Speichern"
    override val action_suggest = "Vorschlagen"
    override val action_invite = "Einladen"
    override val action_apply = "Bewerben"
    override val action_send = "Senden"
    /**
     * These three nouns have counterpart message pairs (msg_rule_breach_*, msg_rule_excuse_*,
     * msg_rule_confession_*) that use the same stems "Verstoß", "Vergebung" and "Beichte".
     */
    override val action_breach = "Verstoß"
    override val action_excuse = "Vergebung"
    override val action_confess = "Beichte"
    /**
     * Shares "In Kraft" with section_rules_active, and action_deactivate shares its verb with
     * section_rules_inactive ("Pausiert"). Rewording one side without the other breaks that
     * matching wording.
     */
    override val action_activate = "In Kraft setzen"
    override val action_deactivate = "Pausieren"
    override val action_terminate = "Beenden"
    override val action_request_termination = "Um Beendigung bitten"
    /**
     * Differs from action_bind only by "fest". msg_confirm_binding_relation_body asks "Du möchtest
     * Dich fest binden?", so this label and that confirmation text should keep the same phrasing.
     */
    override val action_require_termination_confirmation = "Mich fest binden"
    override val action_bind = "Mich binden"
    override val action_complete = "Erledigen"
    override val action_submit = "Einreichen"
    override val action_request_proof = "Beweis einfordern"
    override val action_schedule_proof = "Beweis später einfordern"
    override val action_accept = "Akzeptieren"
    override val action_reject = "Ablehnen"
    override val action_redo = "Wiederholen"
    override val action_add = "Hinzufügen"
    override val action_generate_code = "Code erstellen"
    override val action_close = "Schließen"
    override val action_redeem_code = "Code einlösen"
    /**
     * The parenthetical "(s)" lets one label cover one or several Subs without a separate plural
     * entry.
     */
    override val action_assign_template = "Vorlage Sub(s) zuweisen"
    override val action_select = "Auswählen"
    override val action_confirm = "Bestätigen"
    override val action_delete_message = "Nachricht löschen"
    override val action_reply_message = "Nachricht beantworten"
    override val action_delete = "Löschen"
    override val action_create = "Neu erstellen"
    override val action_send_message = "Nachricht senden"
    override val action_withdraw = "Zurückziehen"
    /**
     * "Basar" is the German spelling, while the member names keep "bazar". The same word is used
     * in tab_bazar, field_publish and the section_bazar_* headings.
     */
    override val action_import_from_bazar = "Vom Basar in Vorlagen importieren"
    override val action_publish_to_bazar = "Im Basar veröffentlichen"
    override val action_unpublish_from_bazar = "Veröffentlichung im Basar widerrufen"
    override val action_edit = "Bearbeiten"
    override val action_set_time_plan = "Zeitplan festlegen"
    /**
     * Pairs with action_verify_code, field_verification_code and the
     * info_verification_code_missing / info_verify_code_invalid messages, which all use "Code".
     */
    override val action_send_code = "Sende mir den Code"
    override val action_verify_code = "Code prüfen"
    override val action_create_message = "Neue Nachricht"
    override val action_block_user = "Nutzer blockieren"
    override val action_unblock_user = "Blockierung aufheben"
    override val action_report_profile = "Profil melden"
    override val action_report_message = "Nachricht melden"
    override val action_report = "Melden"



    /**
     * Labels for input fields. Entries phrased as yes/no questions end with "?" (the four
     * show_all_* entries, field_publish, field_activated, field_requires_photo,
     * field_requires_code); the others are plain nouns, except field_start_after_seen, which is a
     * full sentence ending in a period.
     */
    override val field_email = "E-Mail"
    override val field_password = "Passwort"
    override val field_password_confirm = "Passwort Bestätigung"
    override val field_profile_visible = "Sichtbar für andere"
    override val field_profile_displayname = "Anzeigename"
    override val field_profile_bio = "Bio"
    override val field_profile_sex = "Geschlecht"
    override val field_profile_sexualpreference = "Sexuelle Präferenz"
    override val field_profile_role = "Rolle"
    override val field_subject = "Betreff"
    override val field_body = "Nachricht"
    override val field_recipient = "Empfänger"
    override val field_birthday = "Geburtstag"
    override val field_title = "Titel"
    override val field_description = "Beschreibung"
    override val field_photos = "Fotos"
    override val field_language = "Sprache"
    override val field_themes = "Farbschemata"
    override val field_show_all_rule_status = "Auch leere Rule-Status anzeigen?"
    override val field_show_all_task_status = "Auch leere Aufgaben-Status anzeigen?"
    override val field_show_all_punishment_status = "Auch leere Strafen-Status anzeigen?"
    override val field_show_all_template_categories = "Auch nicht verwendete Vorlagen-Kategorien anzeigen?"
    override val field_category = "Kategorie"
    override val field_pairing_code = "Pairing Code"
    override val field_publish = "Im Basar veröffentlichen?"
    override val field_activated = "Aktiviert?"
    override val field_duration_limit_execution_proof = "Zeitlimit für Beweis-Ausführung"
    override val field_requires_photo = "Foto als Ausführunsgbeweis erforderlich?"
    override val field_requires_code = "Beweisfoto mit zufällig generiertem Code?"
    override val field_start_after_seen ="Frist startet wenn Sub Aufgabe gesehen hat."
    override val field_visibility_until_start ="Sichtbarkeit bis Startzeitpunkt"
    /**
     * "Von" and "Bis" form a from/until pair even though the second member is named
     * field_start_end.
     */
    override val field_start_at = "Von"
    override val field_start_end = "Bis"
    /**
     * field_repetions, field_repeat_type and section_repetition_plan all hold "Wiederholungen";
     * they are kept as separate members so each place can be reworded on its own.
     */
    override val field_repetions = "Wiederholungen"
    override val field_set_randomly = "Zufällig verteilen"
    override val field_repeat_type = "Wiederholungen"
    /**
     * The "x" here is a literal letter shown to the reader, not a format specifier. Unlike
     * field_balance, nothing needs to be filled in.
     */
    override val field_daily ="Jeder x. Tag"
    override val field_monthly ="Jeder x. des Monats"
    override val field_point_in_time ="Zeitpunkt"
    override val field_notice_importance ="Dringlichkeit"
    override val field_profile_handle ="Handle"
    override val field_verification_code ="Verifizierungscode"
    override val field_terminate_needs_confirmation ="Beziehungsende muss bestätigt werden"
    /**
     * A Java/Kotlin format pattern with one integer slot. For example, field_balance.format(5)
     * yields "Du hast 5 Oath". Passing a non-integer argument to %d throws an
     * IllegalFormatConversionException, so any translation must keep exactly one %d.
     */
    override val field_balance ="Du hast %d Oath"


    /**
     * Dialog titles. dialog_reset_password has the same text as page_reset_password, while
     * dialog_verify_email uses the noun form "Email Verifizierung" rather than page_verify_email's
     * verb phrase.
     */
    override val dialog_error = "Fehler!"
    override val dialog_warning = "Warnung!"
    override val dialog_info = "Information"
    override val dialog_registration_error = "Registrierungsfehler"
    override val dialog_login_error = "Loginfehler"
    override val dialog_error_relation_not_found = "Beziehung nicht gefunden"
    override val dialog_pairing_create_error = "Erstellung des Pairingcodes fehlgeschlagen"
    override val dialog_invitation_info = "Code-Einlösung"
    override val dialog_verify_email = "Email Verifizierung"
    override val dialog_reset_password = "Passwort zurücksetzen"
    override val dialog_send_message = "Nachricht versenden"


    /**
     * A standalone error text outside the dialog and info groups. It is the only member with the
     * handle_ prefix.
     */
    override val handle_exists_error = "Dieses Handle ist bereits vergeben!"


    /**
     * Page titles. The entries from page_rule_create to page_punishment_template_edit follow one
     * grid: for each of rule, task and punishment there are six titles, covering create and edit
     * for a normal item, a draft and a template.
     */
    override val page_register = "Registrierung"
    override val page_profile_create = "Profil erstellen"
    override val page_profile_edit = "Profil bearbeiten"
    override val page_registration_email = "Link versendet"
    override val page_invitation_create = "Einladung"
    override val page_application_create = "Bewerbung"
    override val page_message_create = "Nachricht verfassen"

    override val page_rule_create = "Regel erstellen"
    override val page_rule_edit = "Regel bearbeiten"
    override val page_rule_draft_create = "Regel vorschlagen"
    override val page_rule_draft_edit = "Regel-Vorschlag bearbeiten"
    override val page_rule_template_create = "Regel-Vorlage erstellen"
    override val page_rule_template_edit = "Regel-Vorlage bearbeiten"

    override val page_task_create = "Aufgabe erstellen"
    override val page_task_edit = "Aufgabe bearbeiten"
    override val page_task_draft_create = "Aufgabe vorschlagen"
    override val page_task_draft_edit = "Aufgaben-Vorschlag bearbeiten"
    override val page_task_template_create = "Aufgaben-Vorlage erstellen"
    override val page_task_template_edit = "Aufgaben-Vorlage bearbeiten"

    override val page_punishment_create = "Strafe erstellen"
    override val page_punishment_edit = "Strafe bearbeiten"
    override val page_punishment_draft_create = "Strafe vorschlagen"
    override val page_punishment_draft_edit = "Strafe-Vorschlag bearbeiten"
    override val page_punishment_template_create = "Straf-Vorlage erstellen"
    override val page_punishment_template_edit = "Straf-Vorlage bearbeiten"


    override val page_avatar_select = "Avatar auswählen"
    override val page_preferences = "Einstellungen"
    override val page_change_password = "Passwort ändern"
    override val page_reset_password = "Passwort zurücksetzen"
    override val page_verify_email = "Email verifizieren"
    /**
     * Tasks and punishments share the title "Nachweis" for their completion page, but through two
     * members, so one can change without affecting the other.
     */
    override val page_task_complete = "Nachweis"
    override val page_punishment_complete = "Nachweis"
    override val page_new_category = "Kategorie hinzufügen"
    override val page_edit_category = "Kategorie bearbeiten"
    override val page_invitation_code = "Einladungscode erstellen"
    override val page_redeem_invitation_code = "Einladungscode einlösen"
    override val page_partner_select = "Partner auswählen"
    override val page_create_time_plan = "Zeitplan fetlegen"
    override val page_report = "Meldung"



    /**
     * Bottom-level tab labels. tab_rules, tab_tasks and tab_punishments have the same text as
     * section_bazar_rules, section_bazar_tasks and section_bazar_punishments.
     */
    override val tab_mailbox = "Nachrichten"
    override val tab_rules = "Regeln"
    override val tab_tasks = "Aufgaben"
    override val tab_punishments = "Strafen"
    override val tab_people = "Leute"
    override val tab_categories = "Kategorien"
    override val tab_more = "Mehr"
    override val tab_bazar = "Basar"
    /**
     * tab_whistle uses the transitive "Aufwecken" (wake someone), whereas value_whistle uses the
     * exclamation "Aufwachen!" (wake up). These are two different verbs.
     */
    override val tab_whistle = "Aufwecken"
    override val tab_balance = "Kontostand"

    /**
     * menu_preferences and menu_change_password repeat the text of page_preferences and
     * page_change_password, and menu_verify_email repeats page_verify_email.
     */
    override val menu_profile = "Profil"
    override val menu_preferences = "Einstellungen"
    override val menu_change_password = "Passwort ändern"
    override val menu_categories = "Kategorien pflegen"
    override val menu_create_pairing_code = "Pairing Code erstellen"
    override val menu_redeem_pairing_code = "Pairing Code einlösen"
    override val menu_logout = "Abmelden"
    override val menu_verify_email = "Email verifizieren"
    override val menu_delete_account = "Konto löschen"


    /**
     * Section headings for grouped lists. They cover mailbox folders, people lists, role sides,
     * rule states and the per-status task and punishment groups.
     */
    override val section_mailbox_inbox = "Posteingang"
    override val section_mailbox_outbox = "Postausgang"
    override val section_people_connections = "Verbindungen"
    override val section_people_invitations = "Einladungen"
    override val section_people_people = "Teilnehmer"
    /**
     * The role words "Dom" and "Sub" are left untranslated here and in value_role_active /
     * value_role_passive, which hold identical text.
     */
    override val section_active = "Dom"
    override val section_passive = "Sub"
    override val section_invitations_received = "Empfangen"
    override val section_invitations_sent = "Versendet"
    override val section_rules_active = "In Kraft"
    override val section_rules_inactive = "Pausiert"
    override val section_rules_draft = "Vorgeschlagen"
    /**
     * Each task status has an active_ and a passive_ heading, so the two sides see different words
     * for the same stage. For example, a draft reads "Vorschläge" on the active side and
     * "Vorgeschlagen" on the passive side. Only the closed stage uses identical text for both
     * sides.
     */
    override val section_active_tasks_draft = "Vorschläge"
    override val section_passive_tasks_draft = "Vorgeschlagen"
    override val section_active_tasks_new = "Zugewiesen"
    override val section_passive_tasks_new = "Neu"
    override val section_active_tasks_active = "Gesehen"
    override val section_passive_tasks_active = "Zu erledigen"
    override val section_active_tasks_review = "Zur Beurteilung"
    override val section_passive_tasks_review = "Eingereicht zur Beurteilung"
    override val section_active_tasks_approved = "Aufgabe erfüllt"
    override val section_passive_tasks_approved = "Akzeptiert"
    override val section_active_tasks_rejected = "Versagt"
    override val section_passive_tasks_rejected = "Abgelehnt"
    override val section_active_tasks_closed = "Abgeschlossen"
    override val section_passive_tasks_closed = "Abgeschlossen"
    override val section_tasks_schedule_active = "Zeitpläne in Kraft"
    override val section_tasks_schedule_inactive = "Ausgesetzte Zeitpläne"
    /**
     * The punishment headings repeat the task wording stage by stage. The only exception is
     * section_active_punishments_approved, which says "Strafe abgegolten" instead of "Aufgabe
     * erfüllt".
     */
    override val section_active_punishments_draft = "Vorschläge"
    override val section_passive_punishments_draft = "Vorgeschlagen"
    override val section_active_punishments_new = "Zugewiesen"
    override val section_passive_punishments_new = "Neu"
    override val section_active_punishments_active = "Gesehen"
    override val section_passive_punishments_active = "Zu erledigen"
    override val section_active_punishments_review = "Zur Beurteilung"
    override val section_passive_punishments_review = "Eingereicht zur Beurteilung"
    override val section_active_punishments_approved = "Strafe abgegolten"
    override val section_passive_punishments_approved = "Akzeptiert"
    override val section_active_punishments_rejected = "Versagt"
    override val section_passive_punishments_rejected = "Abgelehnt"
    override val section_active_punishments_closed = "Abgeschlossen"
    override val section_passive_punishments_closed = "Abgeschlossen"
    override val section_bazar_rules = "Regeln"
    override val section_bazar_tasks = "Aufgaben"
    override val section_bazar_punishments = "Strafen"
    override val section_schedule_plan = "Zeitplan"
    override val section_repetition_plan = "Wiederholungen"
    /**
     * Three headings for how a time is given: one point in time, a time span, or immediately.
     * field_point_in_time and section_time_single share the word "Zeitpunkt".
     */
    override val section_time_single = "Zeitpunkt"
    override val section_time_timeframe = "Zeitraum"
    override val section_time_immediatly = "Sofort"
    override val section_termination_requested = "Beendigung angegfragt"

    override val section_board = "Top 10"




    /**
     * The \n escape puts the second sentence on its own line when the string is shown. The text
     * names the app directly rather than reading appName.
     */
    override val info_registration_sent = "Wir haben eine E-Mail mit einem Bestätigungslink an deine E-Mail-Adresse gesendet.\nBitte öffne den Link in dieser E-Mail auf diesem Gerät, um deine Registrierung in der Edicta-App abzuschließen."
    override val info_login_error = "Login fehlgeschlagen"
    override val info_registration_urlerror = "URL ungültig"
    override val info_registration_tokenerror = "Token ungültig"
    override val info_invitation_delete_failed = "Löschen der Einladung / Bewerbung fehlgeschlagen"
    override val info_invitation_accept_failed = "Annahme der Einladung / Bewerbung fehlgeschlagen"
    override val info_network_error = "Netzwerkfehler"
    override val info_redeem_success = "Einladungscode erfolgreich eingelöst und Verbindung hergestellt."
    override val info_redeem_failed = "Einladungscode konnte nicht eingelöst werden."
    override val info_verification_code_missing = "Verifizierungscode fehlt."
    override val info_verify_code_invalid = "Verifizierungscode falsch."
    /**
     * The trailing "+" keeps the expression going onto the next line. Kotlin ends a statement at a
     * line break, so moving the "+" to the start of the next line would not compile, because
     * String has no unary plus. The \n before the "+" supplies the visible line break.
     */
    override val info_not_verified = "Deine Email-Adresse ist noch nicht verifiziert. Bitte führe die Verifizierung jetzt durch, um alle Funktionen von Edicta nutzen zu können.\n" +
            "Wir senden Dir einen Verifizierungcode an deine registrierte Email. Gib diesen dann hier ein und Du kannst alle Funktionen nutzen."
    /**
     * Built the same way as info_not_verified: two literals joined by "+", with a \n marking where
     * the second paragraph begins.
     */
    override val info_reset_password = "Um Dein Passwort zurück zu setzen, gib die Email-Adrresse ein, mit der Du Dich bei Edicta registriert hast.\n" +
            "Wir senden Dir einen Verifizierungcode an diese Email. Gib diesen dann hier den Code ein und Du kannst ein neues Passwort setzen."
    override val info_missing_photos = "Noch keine Fotos vorhanden. Bitte füge dem Profil erst Fotos hinzu."
    override val info_wrong_recipient = "Empfänger unbekannt."
    override val info_recipient_blocked = "Kommunikation mit diesem Empfänger ist blockiert"
    /**
     * A sentence fragment, not a full message. "den" is the dative plural that fits
     * "Nutzungsbedingungen" in link_terms_of_use, and "der" in info_register_accept_and is the
     * dative feminine that fits "Datenschutzerklärung" in link_privacy_policy. Rewording a link
     * may require changing its article too.
     */
    override val info_register_accept_prefix = "Ich stimme den"
    override val info_register_accept_and = "und der"


    /**
     * Link captions. Their grammatical case has to stay compatible with the articles in the
     * info_register_accept_* fragments.
     */
    override val link_terms_of_use ="Nutzungsbedingungen"
    override val link_privacy_policy = "Datenschutzerklärung"


    /**
     * Display values for selectable options such as sex, sexual preference and role. Each option
     * has its own member rather than a list, so adding an option means adding a member here and in
     * Strings.
     */
    override val value_sex_male = "Männlich"
    override val value_sex_female = "Weiblich"
    override val value_sex_diverse = "Divers"
    override val value_sexualpreference_straight = "Heterosexuell"
    override val value_sexualpreference_gay = "Homosexuell"
    override val value_sexualpreference_bi = "Bisexuell"
    override val value_role_active = "Dom"
    override val value_role_passive = "Sub"
    override val value_templates = "Vorlagen"
    override val value_no_category = "Keine Kategorie"
    /**
     * Ends with a colon and a space, so any text appended directly after it is separated from the
     * label without extra padding.
     */
    override val value_code_required = "Beweiscode erforderlich: "
    /**
     * The three choices for field_visibility_until_start, ordered from hidden, through a hint
     * only, to fully visible.
     */
    override val value_visibility_until_start_invisible ="Unsichtbar"
    override val value_visibility_until_start_hint ="Hinweis"
    override val value_visibility_until_start_visible ="Sichtbar"
    /**
     * Options for field_repeat_type, written in lower case. The weekly and monthly entries are
     * abbreviated forms.
     */
    override val value_repeat_none ="keine"
    override val value_repeat_daily ="täglich"
    override val value_repeat_weekly ="wöchentl"
    override val value_repeat_monthly ="monatl"
    override val value_whistle ="Aufwachen!"
    /**
     * Options for field_notice_importance, in rising urgency from silent to a pop-up.
     */
    override val value_notice_silent ="Stumm"
    override val value_notice_default ="Info"
    override val value_notice_urgent ="Popup"
    override val value_time_later ="Später"
    /**
     * Labels for entries in the balance ledger shown under tab_balance. Each names the occasion
     * for an entry, such as a daily login or registration.
     */
    override val value_ledger_daily_login = "Täglicher Login"
    override val value_ledger_registration = "Registrierung"


    /**
     * Pieces for compact relative-time text. The prefixes are words, and postfix_second to
     * postfix_week are unit abbreviations ("s", "m", "St", "T", "W"). postfix_hour is the only
     * unit that uses two letters.
     */
    override val prefix_until = "fällig"
    override val prefix_now = "Jetzt"
    override val prefix_since = "Vor"
    override val prefix_starts_at = "Startet"
    override val postfix_since = ""
    override val postfix_second = "s"
    override val postfix_minute = "m"
    override val postfix_hour = "St"
    override val postfix_day = "T"
    override val postfix_week = "W"



    /**
     * Message subjects and bodies come in _subject/_body pairs under the same stem. For example,
     * msg_invite_accept_subject pairs with msg_invite_accept_body.
     */
    override val msg_invite_accept_subject = "Einladung angenommen"
    override val msg_application_accept_subject = "Bewerbung angenommen"
    override val msg_invite_withdraw_subject = "Einladung zurückgenommen"
    override val msg_application_withdraw_subject = "Bewerbung zurückgezogen"
    override val msg_invite_reject_subject = "Einladung zurückgewiesen"
    override val msg_application_reject_subject = "Bewerbung abgelehnt"
    override val msg_invite_create_subject = "Einladung"
    override val msg_application_create_subject = "Bewerbung"
    /**
     * The brace tokens are literal text in these values, and nothing in this object replaces them.
     * They must keep their exact spelling, such as {sender}, when the wording is changed.
     */
    override val msg_invite_accept_body = "{sender} hat deine Einladung angenommen"
    override val msg_application_accept_body = "{sender} hat deine Bewerbung akzeptiert"
    override val msg_invite_withdraw_body = "{sender} hat die Einladung widerrufen"
    override val msg_application_withdraw_body = "{sender} hat die Bewerbung zurückgezogen"
    override val msg_invite_reject_body = "Deine Einladung wurde von {sender} abgelehnt"
    override val msg_application_reject_body = "{sender} hat deine Bewerbung abgelehnt"
    override val msg_invite_create_body = "{sender} lädt Dich ein."
    override val msg_application_create_body = "{sender} bewirbt sich bei dir um Aufnahme"
    override val msg_rule_create_subject = "Regel wurde erstellt"
    /**
     * Rule messages add a {rule} token next to {sender}, task messages use {task} and punishment
     * messages use {punishment}. Each token appears at most once per body.
     */
    override val msg_rule_create_body = "{sender} hat die Regel {rule} erstellt."
    override val msg_rule_draft_create_subject = "Regel-Vorschlag"
    override val msg_rule_draft_create_body = "{sender} schlägt die Regel {rule} vor."
    override val msg_rule_breach_subject = "Regelbruch!"
    /**
     * This is the only body in this object that uses {recipient} instead of {sender}; the subject
     * of the sentence is the rule-breaker, not the one sending.
     */
    override val msg_rule_breach_body = "{recipient} hat gegen die Regel {rule} verstoßen."
    override val msg_rule_excuse_subject = "Vergebung"
    override val msg_rule_excuse_body = "{sender} hat die Verletzung der Regel {rule} vergeben."
    override val msg_rule_confession_subject = "Regelbruch-Beichte"
    override val msg_rule_confession_body = "{sender} beichtet einen Verstoß gegen die Regel {rule}."
    override val msg_rule_activate_subject = "Regel in Kraft gesetzt"
    override val msg_rule_activate_body = "{sender} hat die Regel {rule} in Kraft gesetzt"
    override val msg_rule_deactivate_subject = "Regel ausgesetzt"
    override val msg_rule_deactivate_body = "{sender} hat die Regel {rule} ausgesetzt."
    override val msg_rule_request_proof_subject = "Beweise die Einhaltung!"
    /**
     * Addressed in the second person ("Du musst"). Its wording overlaps with
     * tsk_proof_request_body, which asks for the same proof of compliance under a different
     * member.
     */
    override val msg_rule_request_proof_body = "Du musst {sender} die Einhaltung der Regel {rule} nachweisen!"
    override val msg_rule_draft_accept_subject = "Regel-Vorschlag akzeptiert"
    override val msg_rule_draft_accept_body = "{sender} hat den Regel-Vorschlag {rule} akzeptiert."
    override val msg_rule_draft_reject_subject = "Regel-Vorschlag abgelehnt"
    override val msg_rule_draft_reject_body = "{sender} hat den Regel-Vorschlag {rule} abgelehnt."
    override val msg_task_create_subject = "Aufgabe wurde erstellt"
    override val msg_task_create_body = "{sender} hat die Aufgabe {task} erstellt."
    override val msg_task_draft_create_subject = "Aufgaben-Vorschlag"
    override val msg_task_draft_create_body = "{sender} schlägt die Aufgabe {task} vor."
    override val msg_task_proof_subject = "Aufgabe erledigt"
    override val msg_task_proof_body = "{sender} hat die Aufgabe {task} erledigt"
    override val msg_task_accept_proof_subject = "Aufgaben-Ausführung bestätigt"
    override val msg_task_accept_proof_body = "{sender} hat deine Durchführung der Aufgabe {task} anerkannt"
    override val msg_task_reject_proof_subject = "Aufgabe nicht erledigt!"
    override val msg_task_reject_proof_body = "{sender} hat deine Durchführung der Aufgabe {task} zurückgewiesen"
    override val msg_task_redo_proof_subject = "Aufgabe muss wiederholt werden!"
    /**
     * The redo bodies for tasks and punishments use the same sentence, "befiehlt die
     * Wiederholung", and differ only in the noun and token.
     */
    override val msg_task_redo_proof_body = "{sender} befiehlt die Wiederholung der Aufgabe {task}"
    override val msg_task_draft_accept_subject = "Aufgaben-Vorschlag akzeptiert"
    override val msg_task_draft_accept_body = "{sender} hat den Aufgaben-Vorschlag {task} akzeptiert."
    override val msg_task_draft_reject_subject = "Aufgaben-Vorschlag abgelehnt"
    override val msg_task_draft_reject_body = "{sender} hat den Aufgaben-Vorschlag {task} abgelehnt."
    override val msg_punishment_create_subject = "Strafe wurde erstellt"
    override val msg_punishment_create_body = "{sender} hat die Strafe {punishment} verhängt."
    override val msg_punishment_draft_create_subject = "Straf-Vorschlag"
    override val msg_punishment_draft_create_body = "{sender} schlägt die Strafe {punishment} vor."
    override val msg_punishment_proof_subject = "Strafe erledigt"
    override val msg_punishment_proof_body = "{sender} hat die Strafe {punishment} erledigt"
    override val msg_punishment_accept_proof_subject = "Straf-Ausführung bestätigt"
    override val msg_punishment_accept_proof_body = "{sender} hat deine Durchführung der Strafe {punishment} anerkannt"
    override val msg_punishment_reject_proof_subject = "Strafe nicht erledigt!"
    override val msg_punishment_reject_proof_body = "{sender} hat deine Durchführung der Strafe {punishment} zurückgewiesen"
    override val msg_punishment_redo_proof_subject = "Strafe muss wiederholt werden"
    override val msg_punishment_redo_proof_body = "{sender} befiehlt die Wiederholung der Strafe {punishment}"
    override val msg_punishment_draft_accept_subject = "Straf-Vorschlag akzeptiert"
    override val msg_punishment_draft_accept_body = "{sender} hat den Straf-Vorschlag {punishment} akzeptiert."
    override val msg_punishment_draft_reject_subject = "Straf-Vorschlag abgelehnt"
    override val msg_punishment_draft_reject_body = "{sender} hat den Straf-Vorschlag {punishment} abgelehnt."
    override val msg_relation_terminate_subject = "Verbindung beendet"
    /**
     * The relation messages carry only the {sender} token, because no rule, task or punishment is
     * involved.
     */
    override val msg_relation_terminate_body = "{sender} hat die Verbinung zu dir beendet."
    override val msg_confirm_terminate_relation_subject = "Löschen der Verbindung bestätigen"
    /**
     * The confirmation bodies contain no tokens. "\n\n" leaves a blank line before the closing
     * question, so the question stands apart from the warning.
     */
    override val msg_confirm_terminate_relation_body = "Du löschst eine Verbindung zu einem Partner. Diese Aktion kann nicht rückgängig gemacht werden! Alle zugewiesenen Regeln, Aufgaben, etc. werden unwiederbringlich gelöscht. \n\nBist Du sicher, dass du die Verbindung löschen willst?"
    override val msg_confirm_delete_account_subject = "Konto Löschung."
    override val msg_confirm_delete_account_body = "Achtung! Die Löschung des Kontos ist endgültig und nicht rückgängig zu machen!\n\nBist Du sicher, dass du dein Konto endgültig löschen willst?"
    override val msg_warning_relation_with_permission_subject = "Achtung möglicherweise langfristige Bindung"
    /**
     * The 24-hour period is written into the text here, and again in
     * msg_relation_termination_request_auto_accept_body. It is not read from any value, so both
     * strings have to be edited together if the period changes.
     */
    override val msg_warning_relation_with_permission_body = "Wenn Du diese Beziehung eingehst, kannst du sie nach 24 Stunden nicht mehr ohne Zustimmung des Gegenübers beenden!\n\nBist Du sicher, dass du fortfahren willst?"
    override val msg_confirm_request_relation_termination_subject = "Löschen der Verbindung anfragen"
    override val msg_confirm_request_relation_termination_body = "Achtung! Du bittest bei deinem Partner um die Löschung der Verbindung\n\nStimmt dein Partner zu, kann diese Aktion nicht rückgängig gemacht werden.Alle zugewiesenen Regeln, Aufgaben, etc. werden unwiederbringlich gelöscht. \n\nBist Du sicher, dass du um die Löschung bitten willst?"
    override val msg_relation_request_termination_subject = "Beendigungsanfrage"
    override val msg_relation_request_termination_body = "{sender} möchte die Beziehung zu Dir beenden."
    override val msg_relation_termination_request_withdraw_subject = "Beendigungsanfrage zurückgezogen"
    override val msg_relation_termination_request_withdraw_body = "{sender} hat die Beendigungsanfrage zurückgezogen."
    override val msg_relation_termination_request_accept_subject = "Beendigungsanfrage angenommen"
    override val msg_relation_termination_request_accept_body = "{sender} hat die Beendigungsanfrage angenommen."
    override val msg_relation_termination_request_deny_subject = "Beendigungsanfrage abgelehnt"
    override val msg_relation_termination_request_deny_body = "{sender} hat die Beendigungsanfrage abgelehnt."
    override val msg_confirm_binding_relation_subject = "Feste Bindung"
    override val msg_confirm_binding_relation_body = "Du möchtest Dich fest binden? Wenn Du fortfährst, kannst Du diese Verbindung nur noch mit Zustimmung deines Partners beenden\n.\nBist Du sicher, dass du fortfahren willst?"
    override val msg_relation_bind_subject = "Freiwillige Bindung"
    override val msg_relation_bind_body = "{sender} hat sich freiwillig an dich gebunden!"
    override val msg_relation_termination_request_auto_accept_subject = "Automatische Beendigung"
    /**
     * Names the other party through {sender}, so the same token name is used even for a
     * termination that nobody sent by hand.
     */
    override val msg_relation_termination_request_auto_accept_body = "Die Verbindung mit {sender} wurde automatisch nach 24h ohne Reaktion beendet."

    /**
     * The tsk_ pair has the same shape as the msg_ pairs, a subject plus a body carrying {sender}
     * and {rule}. It is the only pair with this prefix.
     */
    override val tsk_proof_request_subject = "Beweise die Einhaltung der Regel"
    override val tsk_proof_request_body = "{sender} befiehlt Dir die Einhaltung der Regel {rule} nachzuweisen."
}
