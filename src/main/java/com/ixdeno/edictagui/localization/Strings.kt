/*
 * Declares every UI display text as an abstract read-only String property with no default, so a
 * concrete class must supply all of them before it compiles. Members are grouped by a name prefix
 * such as tab_, menu_, page_, section_, action_, field_, value_, info_ and msg_, though several
 * prefixes recur outside their commented block. An implementation may return a fixed string or
 * compute one in a getter, since only val declarations are required. Adding or renaming a member
 * breaks every implementing class until it is updated.
 */
package com.ixdeno.edictagui.localization

/**
 * Centralized display strings for the application UI.
 */
interface Strings {
    /**
     * This is the only member whose name has no underscore, so it sits outside every prefix group.
     */
    val appName: String

    // Navigation, tabs and global menu
    val tab_balance: String
    /**
     * tab_ members name the tabs and menu_ members the global menu entries; menu_categories and
     * tab_categories are separate members, so each can carry its own text.
     */
    val tab_whistle: String
    val tab_rules: String
    val tab_tasks: String
    val tab_punishments: String
    val tab_bazar: String
    val tab_categories: String
    val tab_mailbox: String
    val tab_more: String
    val tab_people: String
    val menu_profile: String
    val menu_preferences: String
    /**
     * The menu entries say pairing code while page_invitation_code and page_redeem_invitation_code
     * say invitation code; each is its own member, so any shared wording has to be kept in step in
     * every implementation.
     */
    val menu_redeem_pairing_code: String
    val menu_create_pairing_code: String
    val menu_change_password: String
    val menu_verify_email: String
    val menu_logout: String
    val menu_delete_account: String
    val menu_categories: String

    // Common pages/tabs/sections
    val page_preferences: String
    /**
     * page_ titles are split between this block and the one starting at page_application_create;
     * check both before adding a title, because declaring the same name twice is a conflicting
     * declaration in Kotlin.
     */
    val page_report: String
    val page_invitation_code: String
    val page_verify_email: String
    val page_change_password: String
    val page_redeem_invitation_code: String
    val page_profile_create: String
    val page_profile_edit: String
    val page_register: String
    val page_registration_email: String
    val page_reset_password: String
    val page_avatar_select: String
    val page_partner_select: String
    val page_punishment_complete: String
    val page_task_complete: String

    /**
     * section_active and section_passive name the two roles; the longer section_ names below
     * combine a role, a kind and a status.
     */
    val section_active: String
    val section_passive: String
    val section_board: String
    val section_bazar_rules: String
    val section_bazar_tasks: String
    val section_bazar_punishments: String
    /**
     * Rules have only three sections (active, draft, inactive), unlike tasks and punishments,
     * which use the seven-status grid below.
     */
    val section_rules_active: String
    val section_rules_draft: String
    val section_rules_inactive: String
    val section_tasks_schedule_active: String
    val section_tasks_schedule_inactive: String
    /**
     * From here through section_passive_punishments_closed the members form a grid of 2 roles
     * (active, passive) times 2 kinds (tasks, punishments) times 7 statuses (draft, new, active,
     * approved, rejected, review, closed), giving 28 members. Adding a status means adding four
     * members, one per role and kind, and implementing each in every Strings class.
     */
    val section_active_tasks_draft: String
    val section_active_tasks_new: String
    val section_active_tasks_active: String
    val section_active_tasks_approved: String
    val section_active_tasks_rejected: String
    val section_active_tasks_review: String
    val section_active_tasks_closed: String
    val section_passive_tasks_draft: String
    val section_passive_tasks_new: String
    val section_passive_tasks_active: String
    val section_passive_tasks_approved: String
    val section_passive_tasks_rejected: String
    val section_passive_tasks_review: String
    val section_passive_tasks_closed: String
    val section_active_punishments_draft: String
    val section_active_punishments_new: String
    val section_active_punishments_active: String
    val section_active_punishments_approved: String
    val section_active_punishments_rejected: String
    val section_active_punishments_review: String
    val section_active_punishments_closed: String
    val section_passive_punishments_draft: String
    val section_passive_punishments_new: String
    val section_passive_punishments_active: String
    val section_passive_punishments_approved: String
    val section_passive_punishments_rejected: String
    val section_passive_punishments_review: String
    val section_passive_punishments_closed: String
    /**
     * The three section_people_ members head their group; invitations split again into received
     * and sent, and the mailbox into inbox and outbox.
     */
    val section_people_people: String
    val section_people_invitations: String
    val section_people_connections: String
    val section_invitations_received: String
    val section_invitations_sent: String
    val section_termination_requested: String
    val section_mailbox_inbox: String
    val section_mailbox_outbox: String
    val section_time_single: String
    val section_time_timeframe: String
    val section_time_immediatly: String
    val section_schedule_plan: String
    val section_repetition_plan: String

    /**
     * Each time unit from week down to second has its own postfix_ member, and postfix_since is
     * distinct from prefix_since, so text can be supplied on either side of a value.
     */
    val prefix_since: String
    val prefix_until: String
    val prefix_starts_at: String
    val prefix_now: String
    val postfix_week: String
    val postfix_day: String
    val postfix_hour: String
    val postfix_minute: String
    val postfix_second: String
    val postfix_since: String

    // Common actions and labels
    val action_ok: String
    val action_save: String
    val action_cancel: String
    val action_close: String
    val action_confirm: String
    val action_select: String
    val action_add_photo: String
    val action_apply: String
    val action_complete: String
    val action_delete: String
    val action_generate_code: String
    val action_redeem_code: String
    val action_redo: String
    val action_verify_code: String
    val action_send_code: String

    /**
     * The three field_show_all_ status members follow one pattern per entity kind (rule, task,
     * punishment), and field_show_all_template_categories extends it to template categories.
     */
    val field_themes: String
    val field_title: String
    val field_description: String
    val field_publish: String
    val field_subject: String
    val field_body: String
    val field_recipient: String
    val field_pairing_code: String
    val field_profile_displayname: String
    val field_profile_handle: String
    val field_profile_role: String
    val field_profile_sex: String
    val field_profile_sexualpreference: String
    val field_profile_bio: String
    val field_profile_visible: String
    val field_language: String
    val field_show_all_rule_status: String
    val field_show_all_task_status: String
    val field_show_all_punishment_status: String
    val field_set_randomly: String
    val field_show_all_template_categories: String
    val field_visibility_until_start: String
    val field_balance: String
    val field_activated: String
    val action_submit: String
    val field_requires_photo: String
    val field_requires_code: String
    val field_photos: String
    /**
     * Shares the notice stem with the three value_notice_ members further down: default, silent
     * and urgent.
     */
    val field_notice_importance: String
    /**
     * Shares the repeat stem with the four value_repeat_ members: daily, weekly, monthly and none.
     */
    val field_repeat_type: String
    val field_point_in_time: String
    val field_monthly: String
    val field_daily: String
    val field_repetions: String
    val field_start_after_seen: String
    val field_start_at: String
    val field_start_end: String
    val field_duration_limit_execution_proof: String
    val field_terminate_needs_confirmation: String
    /**
     * From here through action_require_termination_confirmation the members are actions despite
     * sitting in the field block; field_category after them returns to the field_ prefix.
     */
    val action_import_from_bazar: String
    val action_publish_to_bazar: String
    val action_unpublish_from_bazar: String
    val action_suggest: String
    val action_set_time_plan: String
    val action_confess: String
    val action_excuse: String
    val action_request_proof: String
    val action_schedule_proof: String
    val action_breach: String
    val action_activate: String
    val action_deactivate: String
    val action_assign_template: String
    val action_request_termination: String
    val action_terminate: String
    val action_accept: String
    val action_withdraw: String
    val action_reject: String
    val action_bind: String
    val action_require_termination_confirmation: String
    val field_category: String

    // Login / registration / password reset
    val action_login: String
    val action_register: String
    val action_send: String
    val action_invite: String
    val action_continue: String
    val action_create: String
    val action_edit: String
    val action_add: String
    val action_create_account: String
    val action_forgot_password: String
    val field_email: String
    val field_password: String
    val field_password_confirm: String
    val field_verification_code: String
    val field_birthday: String

    // Messages/dialogs/errors
    val dialog_error: String
    val dialog_info: String
    val dialog_warning: String
    val dialog_registration_error: String
    val dialog_send_message: String
    val dialog_reset_password: String
    val dialog_verify_email: String
    val dialog_login_error: String
    val dialog_pairing_create_error: String
    val dialog_invitation_info: String
    val dialog_error_relation_not_found: String
    val handle_exists_error: String

    /**
     * value_ members group by stem: role has two options, sex three, sexualpreference three,
     * visibility_until_start two plus a hint, and ledger two. The two link_ members also sit
     * inside this run.
     */
    val value_templates: String
    val value_notice_default: String
    val value_notice_silent: String
    val value_notice_urgent: String
    val value_repeat_daily: String
    val value_repeat_weekly: String
    val value_repeat_monthly: String
    val value_repeat_none: String
    val value_time_later: String
    val value_role_active: String
    val value_role_passive: String
    val value_sex_male: String
    val value_sex_female: String
    val value_sex_diverse: String
    val value_sexualpreference_straight: String
    val value_sexualpreference_gay: String
    val value_sexualpreference_bi: String
    val value_visibility_until_start_visible: String
    val value_visibility_until_start_invisible: String
    val value_visibility_until_start_hint: String
    val value_ledger_daily_login: String
    val value_ledger_registration: String
    val value_no_category: String
    val link_privacy_policy: String
    val link_terms_of_use: String
    val value_code_required: String
    val value_whistle: String

    /**
     * info_ members are message texts; the names of info_register_accept_prefix and
     * info_register_accept_and mark them as fragments rather than whole sentences, so they have to
     * read correctly next to neighbouring text.
     */
    val info_registration_sent: String
    val info_reset_password: String
    val info_verify_code_invalid: String
    val info_registration_tokenerror: String
    val info_registration_urlerror: String
    val info_register_accept_prefix: String
    val info_register_accept_and: String
    val info_missing_photos: String
    val info_recipient_blocked: String
    val info_login_error: String
    val info_network_error: String
    val info_not_verified: String
    val info_verification_code_missing: String
    val info_redeem_success: String
    val info_redeem_failed: String
    val info_invitation_accept_failed: String
    val info_invitation_delete_failed: String
    val info_wrong_recipient: String

    // Messaging
    val msg_from: String
    val msg_to: String
    /**
     * Each _body member from here to tsk_proof_request_body has a _subject partner with the same
     * stem in the next block, in the same order, for 47 pairs in all. Add or remove both halves
     * together so the two lists stay aligned.
     */
    val msg_invite_create_body: String
    val msg_invite_accept_body: String
    val msg_invite_reject_body: String
    val msg_invite_withdraw_body: String
    val msg_application_create_body: String
    val msg_application_accept_body: String
    val msg_application_reject_body: String
    val msg_application_withdraw_body: String
    val msg_rule_create_body: String
    val msg_rule_breach_body: String
    val msg_rule_excuse_body: String
    val msg_rule_confession_body: String
    val msg_rule_activate_body: String
    val msg_rule_deactivate_body: String
    val msg_rule_request_proof_body: String
    val msg_rule_draft_create_body: String
    val msg_rule_draft_accept_body: String
    val msg_rule_draft_reject_body: String
    val msg_task_proof_body: String
    val msg_task_create_body: String
    val msg_task_accept_proof_body: String
    val msg_task_reject_proof_body: String
    val msg_task_redo_proof_body: String
    val msg_task_draft_create_body: String
    val msg_task_draft_accept_body: String
    val msg_task_draft_reject_body: String
    val msg_punishment_proof_body: String
    val msg_punishment_create_body: String
    val msg_punishment_accept_proof_body: String
    val msg_punishment_reject_proof_body: String
    val msg_punishment_redo_proof_body: String
    val msg_punishment_draft_create_body: String
    val msg_punishment_draft_accept_body: String
    val msg_punishment_draft_reject_body: String
    /**
     * The relation termination family covers a direct terminate, a request, and the request's
     * withdraw, deny, accept and auto-accept outcomes, each needing its own subject and body.
     */
    val msg_relation_terminate_body: String
    val msg_relation_request_termination_body: String
    val msg_relation_termination_request_withdraw_body: String
    val msg_relation_termination_request_deny_body: String
    val msg_relation_termination_request_accept_body: String
    val msg_relation_termination_request_auto_accept_body: String
    val msg_relation_bind_body: String
    /**
     * The msg_confirm_ and msg_warning_ members follow the same subject/body pairing as the texts
     * above them.
     */
    val msg_confirm_request_relation_termination_body: String
    val msg_confirm_terminate_relation_body: String
    val msg_confirm_delete_account_body: String
    val msg_confirm_binding_relation_body: String
    val msg_warning_relation_with_permission_body: String
    /**
     * Uses the tsk_ prefix rather than msg_, yet still pairs with tsk_proof_request_subject below.
     */
    val tsk_proof_request_body: String

    /**
     * Subjects mirror the body list above entry for entry, so the same stem finds both halves of a
     * message.
     */
    val msg_invite_create_subject: String
    val msg_invite_accept_subject: String
    val msg_invite_reject_subject: String
    val msg_invite_withdraw_subject: String
    val msg_application_create_subject: String
    val msg_application_accept_subject: String
    val msg_application_reject_subject: String
    val msg_application_withdraw_subject: String
    val msg_rule_create_subject: String
    val msg_rule_breach_subject: String
    val msg_rule_excuse_subject: String
    val msg_rule_confession_subject: String
    val msg_rule_activate_subject: String
    val msg_rule_deactivate_subject: String
    val msg_rule_request_proof_subject: String
    val msg_rule_draft_create_subject: String
    val msg_rule_draft_accept_subject: String
    val msg_rule_draft_reject_subject: String
    val msg_task_proof_subject: String
    val msg_task_create_subject: String
    val msg_task_accept_proof_subject: String
    val msg_task_reject_proof_subject: String
    val msg_task_redo_proof_subject: String
    val msg_task_draft_create_subject: String
    val msg_task_draft_accept_subject: String
    val msg_task_draft_reject_subject: String
    val msg_punishment_proof_subject: String
    val msg_punishment_create_subject: String
    val msg_punishment_accept_proof_subject: String
    val msg_punishment_reject_proof_subject: String
    val msg_punishment_redo_proof_subject: String
    val msg_punishment_draft_create_subject: String
    val msg_punishment_draft_accept_subject: String
    val msg_punishment_draft_reject_subject: String
    val msg_relation_terminate_subject: String
    val msg_relation_request_termination_subject: String
    val msg_relation_termination_request_withdraw_subject: String
    val msg_relation_termination_request_deny_subject: String
    val msg_relation_termination_request_accept_subject: String
    val msg_relation_termination_request_auto_accept_subject: String
    val msg_relation_bind_subject: String
    val msg_confirm_request_relation_termination_subject: String
    val msg_confirm_terminate_relation_subject: String
    val msg_confirm_delete_account_subject: String
    val msg_confirm_binding_relation_subject: String
    val msg_warning_relation_with_permission_subject: String
    val tsk_proof_request_subject: String

    /**
     * Second page_ block: create and edit titles pair up for task templates, task drafts, rule
     * drafts, tasks, rules, punishments, punishment templates, punishment drafts and rule
     * templates. page_new_category and page_edit_category pair with the words reversed, while
     * page_application_create, page_invitation_create, page_message_create and
     * page_create_time_plan have no edit partner.
     */
    val page_application_create: String
    val page_task_template_create: String
    val page_task_template_edit: String
    val page_task_draft_create: String
    val page_task_draft_edit: String
    val page_invitation_create: String
    val page_new_category: String
    val page_edit_category: String
    val page_rule_draft_create: String
    val page_rule_draft_edit: String
    val page_task_create: String
    val page_task_edit: String
    val page_rule_create: String
    val page_rule_edit: String
    val page_punishment_create: String
    val page_punishment_edit: String
    val page_punishment_template_create: String
    val page_punishment_template_edit: String
    val page_punishment_draft_create: String
    val page_punishment_draft_edit: String
    val page_rule_template_create: String
    val page_rule_template_edit: String
    val page_message_create: String
    val page_create_time_plan: String
    /**
     * The closing action_ members cover messages, reports and blocking; action_report_message and
     * action_report_profile sit beside the general action_report, and action_block_user pairs with
     * action_unblock_user.
     */
    val action_create_message: String
    val action_send_message: String
    val action_reply_message: String
    val action_delete_message: String
    val action_report: String
    val action_report_message: String
    val action_report_profile: String
    val action_block_user: String
    val action_unblock_user: String
}
