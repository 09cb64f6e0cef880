/*
 * Supplies the English text for every user-facing label, title, message and notification through
 * one object implementing Strings, each entry a read-only property holding fixed text. Keys are
 * grouped by prefix: action buttons, form fields, dialog and page titles, tabs, menus, section
 * headings, info notices, enumerated values, relative-time pieces, and message subject/body pairs.
 * Message bodies carry braced tokens such as {sender}, {rule}, {task}, {punishment} or
 * {recipient}. Kotlin only treats a dollar sign as a template marker, so these braces stay literal
 * in the stored text and must be kept intact when editing.
 */
package com.ixdeno.edictagui.localization

/**
 * As a Kotlin object this is a single instance, created on first access, and every property is an
 * override of a Strings member. Adding or removing a key here must therefore match the interface.
 * Values are plain vals, so they cannot change at runtime.
 */
object EnglishStrings: Strings {
    /**
     * The product name is also written out by hand inside info_registration_sent,
     * info_not_verified and info_reset_password. Changing it here does not update those sentences.
     */
    override val appName = "Edicta"
    /**
     * Several keys share identical text without depending on each other: "From" is used here and
     * in field_start_at, and "Dom"/"Sub" appear in both section_ and value_role_ keys. Editing one
     * leaves the others unchanged.
     */
    override val msg_from = "From"
    override val msg_to = "To"
    /**
     * The action_ values are short button or menu labels, mostly imperatives. Keep them brief,
     * since they are likely shown on compact controls.
     */
    override val action_ok = "Ok"
    override val action_cancel = "Cancel"
    override val action_continue = "Continue"
    override val action_login = "Login"
    override val action_create_account = "Create Account"
    override val action_forgot_password = "Forgot Password"
    override val action_register = "Register"
    override val action_add_photo = "Add photo"
    override val action_save = "Save"
    override val action_suggest = "Suggest"
    override val action_invite = "Invite"
    override val action_apply = "Apply"
    override val action_send = "Send"
    override val action_breach = "Breach"
    /**
     * These two labels are nouns ("Forgiveness", "Confession"), not verbs. They pair with
     * msg_rule_excuse_* and msg_rule_confession_*, whose subjects read "Excuse" and "Breach
     * confession".
     */
    override val action_excuse = "Forgiveness"
    override val action_confess = "Confession"
    override val action_activate = "Activate"
    /**
     * The visible label is "Pause". The matching notification texts in msg_rule_deactivate_* say
     * "deactivated" and "suspended", so all three wordings describe the same action.
     */
    override val action_deactivate = "Pause"
    override val action_terminate = "Terminate"
    /**
     * Termination has two flavours here: an immediate terminate and a request that the partner
     * must answer. The request wording is reused by msg_confirm_request_relation_termination_* and
     * the msg_relation_*termination_request* keys further down.
     */
    override val action_request_termination = "Ask for termination"
    override val action_require_termination_confirmation = "Commit permanently"
    override val action_bind = "Bind me"
    override val action_complete = "Completed"
    override val action_submit = "Submit"
    override val action_request_proof = "Request proof"
    override val action_schedule_proof = "Request proof later"
    override val action_accept = "Accept"
    override val action_reject = "Reject"
    override val action_redo = "Redo"
    override val action_add = "Add"
    override val action_generate_code = "Use code"
    override val action_close = "Close"
    override val action_redeem_code = "Redeem code"
    override val action_assign_template = "Assign template to sub(s)"
    override val action_select = "Select"
    override val action_confirm = "Confirm"
    override val action_delete_message = "Delete message"
    override val action_reply_message = "Reply message"
    override val action_delete = "Delete"
    override val action_create = "Create new"
    override val action_send_message = "Send message"
    override val action_withdraw = "Withdraw"
    /**
     * The keys spell bazar while the displayed text spells "Bazaar". Searching the code for the
     * displayed word will not find these keys.
     */
    override val action_import_from_bazar = "Import from Bazaar to local templates"
    override val action_publish_to_bazar = "Publish to Bazaar"
    override val action_unpublish_from_bazar = "Remove from Bazaar"
    override val action_edit = "Edit"
    override val action_set_time_plan = "Define timeplan"
    override val action_send_code = "Send me the code"
    override val action_verify_code = "Check code"
    override val action_create_message = "New message"
    override val action_block_user = "Block user"
    override val action_unblock_user = "Unblock user"
    override val action_report_profile = "Report profile"
    override val action_report_message = "Report message"
    override val action_report = "Report"
    /**
     * The field_ values label form inputs. Those ending in "?" (the show-all, publish, activated,
     * requires-photo and requires-code keys) are phrased as yes/no questions rather than nouns.
     */
    override val field_email = "Email"
    override val field_password = "Password"
    override val field_password_confirm = "Confirm Password"
    override val field_profile_visible = "Visible to others"
    override val field_profile_displayname = "Display Nnme"
    override val field_profile_bio = "Bio"
    override val field_profile_sex = "Sex"
    override val field_profile_sexualpreference = "Sexual preference"
    override val field_profile_role = "Role"
    override val field_subject = "Subject"
    override val field_body = "Message"
    override val field_recipient = "Recipient"
    override val field_birthday = "Birthday"
    override val field_title = "Title"
    override val field_description = "Description"
    override val field_photos = "Photos"
    override val field_language = "Language"
    override val field_themes = "Color themes"
    override val field_show_all_rule_status = "Show also empty rule status?"
    override val field_show_all_task_status = "Show also empty task status?"
    override val field_show_all_punishment_status = "Show also empty punishment status?"
    override val field_show_all_template_categories = "Show also empty template categories?"
    override val field_category = "Category"
    override val field_pairing_code = "Pairing Code"
    override val field_publish = "Publish in Bazaar?"
    override val field_activated = "Activated?"
    /**
     * This label and field_requires_code describe the proof settings of a task.
     * field_start_after_seen states that the time limit is counted from when the sub has seen the
     * task, not from creation.
     */
    override val field_duration_limit_execution_proof = "Time limit for executing proof-task"
    override val field_requires_photo = "Require photo as proof?"
    override val field_requires_code = "Proof-photo must contain randomly generated code?"
    override val field_start_after_seen = "Time limit starts when sub has seen the task"
    override val field_visibility_until_start = "Visibility until start"
    /**
     * These two keys form a "From"/"Till" range label pair. They are separate from msg_from/msg_to
     * even though "From" is identical.
     */
    override val field_start_at = "From"
    override val field_start_end = "Till"
    override val field_repetions = "Repetitions"
    override val field_set_randomly = "Distribute randomly"
    override val field_repeat_type = "Repeats"
    /**
     * The "x." in these two labels is plain text. It is neither a braced token nor a format
     * specifier, so nothing in this string marks a slot for a number.
     */
    override val field_daily = "Each x. day"
    override val field_monthly = "Each x. of the month"
    override val field_point_in_time = "Point in time"
    override val field_notice_importance = "Severity"
    override val field_profile_handle = "Handle"
    override val field_verification_code = "Verificationcode"
    override val field_terminate_needs_confirmation = "Connection termination needs confirmation"
    /**
     * This is the only value with a Java-style format specifier. %d expects one integer argument,
     * so formatting it with 5 gives "You have 5 Oath". A translation must keep exactly one %d, or
     * formatting will fail or drop the number.
     */
    override val field_balance = "You have %d Oath"
    /**
     * The dialog_ values are dialog titles. The generic trio of error, warning and info comes
     * first, followed by titles for specific flows such as login, registration, pairing, email
     * verification and password reset.
     */
    override val dialog_error = "Error!"
    override val dialog_warning = "Warning!"
    override val dialog_info = "Information"
    override val dialog_registration_error = "Registration error"
    override val dialog_login_error = "Login error"
    override val dialog_error_relation_not_found = "Relation not found"
    override val dialog_pairing_create_error = "Creation of pairing code failed"
    override val dialog_invitation_info = "Code redeem"
    override val dialog_verify_email = "Email verification"
    override val dialog_reset_password = "Password reset"
    override val dialog_send_message = "Send message"
    override val handle_exists_error = "This handle is already in use!"
    /**
     * The page_ values are screen titles. Rule, task and punishment each get six: create, edit,
     * draft create, draft edit, template create and template edit. A new entity type would need
     * the same six to stay consistent.
     */
    override val page_register = "Register"
    override val page_profile_create = "Create profile"
    override val page_profile_edit = "Edit profile"
    override val page_registration_email = "Link sent"
    override val page_invitation_create = "Invitation"
    override val page_application_create = "Applicatiom"
    override val page_message_create = "Create message"
    override val page_rule_create = "Create rule"
    override val page_rule_edit = "Edit rule"
    override val page_rule_draft_create = "Suggest rule"
    override val page_rule_draft_edit = "Edit rule suggestion"
    override val page_rule_template_create = "Create rule template"
    override val page_rule_template_edit = "Edit rule template"
    override val page_task_create = "Create task"
    override val page_task_edit = "Edit task"
    override val page_task_draft_create = "Suggest task"
    override val page_task_draft_edit = "Edit task suggestion"
    override val page_task_template_create = "Create task template"
    override val page_task_template_edit = "Edit task template"
    override val page_punishment_create = "Create punishment"
    override val page_punishment_edit = "Edit punishment"
    override val page_punishment_draft_create = "Suggest punishment"
    override val page_punishment_draft_edit = "Edit punishment suggestion"
    override val page_punishment_template_create = "Create punishment template"
    override val page_punishment_template_edit = "Edit punishment template"
    override val page_avatar_select = "Select avatar"
    override val page_preferences = "Settings"
    override val page_change_password = "Change password"
    override val page_reset_password = "Reset password"
    override val page_verify_email = "Verify email"
    /**
     * Task and punishment completion screens share the title "Proof", but through separate keys so
     * they can diverge.
     */
    override val page_task_complete = "Proof"
    override val page_punishment_complete = "Proof"
    override val page_new_category = "Add category"
    override val page_edit_category = "Edit category"
    override val page_invitation_code = "Create invitation code"
    override val page_redeem_invitation_code = "Redeem invitation code"
    override val page_partner_select = "Select partner"
    override val page_create_time_plan = "set time plan"
    override val page_report = "Report"
    /**
     * The tab_ values are navigation tab captions. tab_whistle reads "Wake up" while value_whistle
     * reads "Wake Up!", so the two are not interchangeable.
     */
    override val tab_mailbox = "Messages"
    override val tab_rules = "Rules"
    override val tab_tasks = "Tasks"
    override val tab_punishments = "Punishements"
    override val tab_people = "People"
    override val tab_categories = "Categories"
    override val tab_more = "More"
    override val tab_bazar = "Bazaar"
    override val tab_whistle = "Wake up"
    override val tab_balance = "Balance"
    /**
     * The menu_ values label entries of an account menu, covering profile, preferences, password,
     * categories, pairing codes, logout, email verification and account deletion.
     */
    override val menu_profile = "Profile"
    override val menu_preferences = "Preferences"
    override val menu_change_password = "Change password"
    override val menu_categories = "Manage categories"
    override val menu_create_pairing_code = "Create pairing code"
    override val menu_redeem_pairing_code = "Redeem pairing code"
    override val menu_logout = "Logout"
    override val menu_verify_email = "Verify Email"
    override val menu_delete_account = "Delete account"
    /**
     * The section_ values are list group headings. Mailbox, people and invitation sections come
     * first, then role headings that reuse the "Dom"/"Sub" wording of
     * value_role_active/value_role_passive.
     */
    override val section_mailbox_inbox = "Inbox"
    override val section_mailbox_outbox = "Outbox"
    override val section_people_connections = "Connections"
    override val section_people_invitations = "Invitations"
    override val section_people_people = "Participants"
    override val section_active = "Dom"
    override val section_passive = "Sub"
    override val section_invitations_received = "Received"
    override val section_invitations_sent = "Sent"
    override val section_rules_active = "Active"
    override val section_rules_inactive = "Inactive"
    override val section_rules_draft = "Suggested"
    /**
     * Task headings come in active/passive pairs for seven statuses: draft, new, active, review,
     * approved, rejected and closed. The first five pairs use different wording per side (for
     * example "Assigned" vs "New", "Seen" vs "To Do"). The rejected and closed pairs are identical
     * on both sides.
     */
    override val section_active_tasks_draft = "Suggestions"
    override val section_passive_tasks_draft = "Suggested"
    override val section_active_tasks_new = "Assigned"
    override val section_passive_tasks_new = "New"
    override val section_active_tasks_active = "Seen"
    override val section_passive_tasks_active = "To Do"
    override val section_active_tasks_review = "For review"
    override val section_passive_tasks_review = "Submitted for review"
    override val section_active_tasks_approved = "Tasks fulfilles"
    override val section_passive_tasks_approved = "Accepted"
    override val section_active_tasks_rejected = "Failed tasks"
    override val section_passive_tasks_rejected = "Failed tasks"
    override val section_active_tasks_closed = "Closed"
    override val section_passive_tasks_closed = "Closed"
    override val section_tasks_schedule_active = "Active schedules"
    override val section_tasks_schedule_inactive = "inactive schedules"
    /**
     * Punishment headings mirror the task block above status for status, with the same
     * side-specific wording. Only the approved and rejected texts name punishments instead of
     * tasks.
     */
    override val section_active_punishments_draft = "Suggestions"
    override val section_passive_punishments_draft = "Suggested"
    override val section_active_punishments_new = "Assigned"
    override val section_passive_punishments_new = "New"
    override val section_active_punishments_active = "Seen"
    override val section_passive_punishments_active = "To Do"
    override val section_active_punishments_review = "For review"
    override val section_passive_punishments_review = "Submitted for review"
    override val section_active_punishments_approved = "Punishments fulfilled"
    override val section_passive_punishments_approved = "Accepted"
    override val section_active_punishments_rejected = "Failed punishments"
    override val section_passive_punishments_rejected = "Failed punishments"
    override val section_active_punishments_closed = "Closed"
    override val section_passive_punishments_closed = "Closed"
    /**
     * Bazaar section names repeat the tab_rules/tab_tasks wording in their own keys, so the two
     * sets can be changed independently.
     */
    override val section_bazar_rules = "Rules"
    override val section_bazar_tasks = "Tasks"
    override val section_bazar_punishments = "Punishments"
    /**
     * The schedule and time headings split a plan into a time plan and a repetition plan. The
     * three section_time_ options offer a specific time, a timespan or immediately, alongside
     * value_time_later.
     */
    override val section_schedule_plan = "Timeplan"
    override val section_repetition_plan = "Repetitions"
    override val section_time_single = "Specific time"
    override val section_time_timeframe = "Timespan"
    override val section_time_immediatly = "Immediatly"
    /**
     * section_board is the leaderboard heading, which sits with the balance tab and the ledger
     * values at the end of the value_ group.
     */
    override val section_termination_requested = "Termination requested"
    override val section_board = "Leaderboard"
    /**
     * The info_ values are notices and errors. Long ones are wrapped onto the next source line for
     * readability only; the string itself holds no line break there.
     */
    override val info_registration_sent =
        "We sent an email with a verification link to your email address. Please follow the link in that email on this device to finish your registration in the Edicta app."
    override val info_login_error = "Login failed"
    override val info_registration_urlerror = "URL invalid"
    override val info_registration_tokenerror = "Token invalid"
    override val info_invitation_delete_failed = "Delete of invitation / application failed"
    override val info_invitation_accept_failed = "Acceptance of invitation / application failed"
    override val info_network_error = "Network error"
    /**
     * Success and failure of redeeming a code have separate keys. Both must exist, because each
     * outcome reads its own text.
     */
    override val info_redeem_success =
        "Invitation code successfully redeemed and connection established."
    override val info_redeem_failed = "Invitation code could not be redeemed."
    override val info_verification_code_missing = "Verification code missing."
    override val info_verify_code_invalid =
        "Verification code wrong."
    /**
     * The \n escapes are real line breaks in the shown text, splitting the notice into an
     * explanation and an instruction. The apostrophes in these two notices are typographic
     * characters, not ASCII quotes.
     */
    override val info_not_verified =
        "Your email address has not been verified yet. Please complete verification now to use all Edicta features.\nWe’ll send a verification code to your registered email address. Enter it here afterwards, and you’ll be able to use all features."
    override val info_reset_password =
        "To reset your password, enter the email address you used to register with Edicta.\nWe’ll send a verification code to this email address. Enter the code here afterwards, and you’ll be able to set a new password."
    override val info_missing_photos =
        "No photos found. Please first add photos to your profile."
    override val info_wrong_recipient = "Unknown recipient."
    override val info_recipient_blocked =
        "Communication with this recipient is blocked."
    override val info_register_accept_prefix =
        "I agree to the"
    override val info_register_accept_and = "and the"

    override val link_terms_of_use = "Terms of Use"
    override val link_privacy_policy = "Privacy Policy"
    /**
     * The value_ entries are display names for enumerated choices: sex, sexual preference, role,
     * visibility, repeat type, notice severity, ledger entry type and similar.
     */
    override val value_sex_male = "Male"
    override val value_sex_female = "Female"
    override val value_sex_diverse = "Diverse"
    override val value_sexualpreference_straight = "Heterosexual"
    override val value_sexualpreference_gay = "Homosexual"
    override val value_sexualpreference_bi = "Bisexual"
    override val value_role_active = "Dom"
    override val value_role_passive = "Sub"
    override val value_templates = "Templates"
    override val value_no_category = "No Category"
    /**
     * This is the only value in the object ending in a trailing space after the colon, so text
     * appended directly after it stays readable, e.g. "Proofcode required: " followed by the code.
     */
    override val value_code_required = "Proofcode required: "
    override val value_visibility_until_start_invisible = "Invisible"
    override val value_visibility_until_start_hint = "Hint"
    override val value_visibility_until_start_visible = "Visible"
    /**
     * The four repeat types pair with field_repeat_type as their label. field_daily and
     * field_monthly describe the detail inputs for two of them.
     */
    override val value_repeat_none = "None"
    override val value_repeat_daily = "Daily"
    override val value_repeat_weekly = "Weekly"
    override val value_repeat_monthly = "Monthly"
    override val value_whistle = "Wake Up!"
    /**
     * The three notice levels, from silent to popup, are the choices labelled by
     * field_notice_importance ("Severity").
     */
    override val value_notice_silent = "Silent"
    override val value_notice_default = "Info"
    override val value_notice_urgent = "Popup"
    override val value_time_later = "Later"
    /**
     * Ledger entry names describe why a balance changed. The balance itself is shown through
     * field_balance.
     */
    override val value_ledger_daily_login = "Daily Login"
    override val value_ledger_registration = "Registration"
    /**
     * These pieces build short relative times. Units are single letters with no space, so a number
     * followed directly by postfix_minute reads like "5m". The prefix_ words "due", "now" and
     * "starts" precede a time, and postfix_since follows one.
     */
    override val prefix_until = "due"
    override val prefix_now = "now"
    override val prefix_since = ""
    override val prefix_starts_at = "starts"
    override val postfix_since = "ago"
    override val postfix_second = "s"
    override val postfix_minute = "m"
    override val postfix_hour = "h"
    override val postfix_day = "d"
    override val postfix_week = "w"
    /**
     * The msg_ keys come in subject/body pairs. Subjects are plain text, while bodies name the
     * acting user through {sender} and, where relevant, the item concerned.
     */
    override val msg_invite_accept_subject = "Invitation accepted"
    override val msg_application_accept_subject = "Application accepted"
    override val msg_invite_withdraw_subject = "Invitation withdrawn"
    override val msg_application_withdraw_subject = "Application withdrawn"
    override val msg_invite_reject_subject = "Invitation rejected"
    override val msg_application_reject_subject = "Application rejected"
    /**
     * Invitation and application texts form eight parallel pairs (create, accept, reject, withdraw
     * for each kind). Subjects hold no tokens; each body starts with {sender}.
     */
    override val msg_invite_create_subject = "Invitation"
    override val msg_application_create_subject = "Application"
    override val msg_invite_accept_body = "{sender} has accepted your invitation"
    override val msg_application_accept_body = "{sender} has accepted your application"
    override val msg_invite_withdraw_body = "{sender} has withdrawn the invitation"
    override val msg_application_withdraw_body = "{sender} has withdrawn the application"
    override val msg_invite_reject_body = "{sender} has rejected your invitation"
    override val msg_application_reject_body = "{sender} has rejected your application"
    override val msg_invite_create_body = "{sender} invites you"
    override val msg_application_create_body = "{sender} sent you an application"
    /**
     * Rule notifications embed the rule through {rule}. The task and punishment blocks below
     * follow the same layout with {task} and {punishment}.
     */
    override val msg_rule_create_subject = "Rule created"
    override val msg_rule_create_body = "{sender} created the rule {rule}."
    override val msg_rule_draft_create_subject = "Rule suggestion"
    override val msg_rule_draft_create_body = "{sender} suggests the rule {rule}."
    override val msg_rule_breach_subject = "Rule breach!"
    /**
     * This is the only body in the object using {recipient}, naming the violating party instead of
     * the sender. Replacing it with {sender} would name the other person.
     */
    override val msg_rule_breach_body = "{recipient} violated rule {rule}."
    override val msg_rule_excuse_subject = "Excuse"
    override val msg_rule_excuse_body = "{sender} has excused the violation of rule {rule}."
    override val msg_rule_confession_subject = "Breach confession"
    override val msg_rule_confession_body = "{sender} confesses a breach of the rule {rule}."
    override val msg_rule_activate_subject = "Rule activated"
    override val msg_rule_activate_body = "{sender} has activated the rule {rule}"
    override val msg_rule_deactivate_subject = "Rule deactivated"
    override val msg_rule_deactivate_body = "{sender} suspended the rule {rule}."
    override val msg_rule_request_proof_subject = "Prove it!"
    /**
     * Here {rule} comes before {sender}. Tokens are matched by name, not by position, so
     * translations may reorder them freely.
     */
    override val msg_rule_request_proof_body = "You must prove the compliance with the rule {rule} to {sender}"
    override val msg_rule_draft_accept_subject = "Rule suggestion accepted"
    override val msg_rule_draft_accept_body = "{sender} accepted the rule-suggestion {rule}."
    override val msg_rule_draft_reject_subject = "Rule suggestion rejected"
    override val msg_rule_draft_reject_body = "{sender} rejected the rule-suggestion {rule}."
    override val msg_task_create_subject = "Task created"
    override val msg_task_create_body = "{sender} created the task {task}."
    override val msg_task_draft_create_subject = "Task suggestion"
    override val msg_task_draft_create_body = "{sender} suggests the task {task}."
    override val msg_task_proof_subject = "Task completed"
    override val msg_task_proof_body = "{sender} has completed the task {task}"
    override val msg_task_accept_proof_subject = "Proof accepted"
    override val msg_task_accept_proof_body = "{sender} has accepted your completion of task {task}"
    override val msg_task_reject_proof_subject = "Task completion not acccepted"
    override val msg_task_reject_proof_body = "{sender} has rejected your proof of task {task}"
    override val msg_task_redo_proof_subject = "Task must be repeated"
    override val msg_task_redo_proof_body = "{sender} commands the repetition of task {task}"
    override val msg_task_draft_accept_subject = "Task suggestion accepted"
    override val msg_task_draft_accept_body = "{sender} accepted the task-suggestion {task}."
    override val msg_task_draft_reject_subject = "Task suggestion rejected"
    override val msg_task_draft_reject_body = "{sender} rejected the task-suggestion {task}."
    /**
     * Punishment messages mirror the task messages above one for one: create, draft create, proof,
     * accept, reject, redo, and draft accept/reject. Only the item token and the wording differ.
     */
    override val msg_punishment_create_subject = "Punishment created"
    override val msg_punishment_create_body = "{sender} created the punishment {punishment}."
    override val msg_punishment_draft_create_subject = "Punishment suggestion"
    override val msg_punishment_draft_create_body = "{sender} suggests the punishment {punishment}."
    override val msg_punishment_proof_subject = "Punishment completed"
    override val msg_punishment_proof_body = "{sender} has completed the punishment {punishment}"
    override val msg_punishment_accept_proof_subject = "Proof accepted"
    override val msg_punishment_accept_proof_body = "{sender} has accepted your completion of punishment {punishment}"
    override val msg_punishment_reject_proof_subject = "Punishment completion not acccepted"
    override val msg_punishment_reject_proof_body = "{sender} has rejected your proof of punishment {punishment}"
    override val msg_punishment_redo_proof_subject = "Punishment must be repeated"
    override val msg_punishment_redo_proof_body = "{sender} commands the repetition of punishment {punishment}"
    override val msg_punishment_draft_accept_subject = "Punishment suggestion accepted"
    override val msg_punishment_draft_accept_body = "{sender} accepted the punishment-suggestion {punishment}."
    override val msg_punishment_draft_reject_subject = "Punishment suggestion rejected"
    override val msg_punishment_draft_reject_body = "{sender} rejected the punishment-suggestion {punishment}."
    /**
     * Relation messages cover termination, confirmation prompts, the termination-request lifecycle
     * and voluntary binding. Only the notification bodies carry {sender}.
     */
    override val msg_relation_terminate_subject = "Connection terminated"
    override val msg_relation_terminate_body = "{sender} has terminated the connection with you."
    /**
     * The msg_confirm_* and msg_warning_* pairs are confirmation prompts, with a short subject and
     * a body ending in a yes/no question. \n\n leaves a blank line between paragraphs, and these
     * bodies contain no tokens.
     */
    override val msg_confirm_terminate_relation_subject = "Confirm delete relation"
    override val msg_confirm_terminate_relation_body =
        "You are about to delete a connection to a partner. This action cannot be undone! All assigned rules, tasks, and related data will be permanently deleted.\n\nAre you sure you want to terminate this connection?"
    override val msg_confirm_delete_account_subject = "Confirm account deletion"
    override val msg_confirm_delete_account_body =
        "Attention! You are about to delete your account permamntly and this action can not be undon!\n\nAre you sure you want to delete your account?"
    override val msg_warning_relation_with_permission_subject =
        "Attetion! Potentially longterm connection!"
    /**
     * This warning and msg_relation_termination_request_auto_accept_body both state a 24-hour
     * period in plain text. If that period changes, both strings need the new value.
     */
    override val msg_warning_relation_with_permission_body =
        "If you start this relation, after 24 hours you can not terminate without the other party's consent!\n\nAre you sure, you want to continue?"
    override val msg_confirm_request_relation_termination_subject = "Request delete relation"
    override val msg_confirm_request_relation_termination_body =
        "Atention! You are about to request the deletion of this connection with your partner.\n\nIf your partner agrees, this action cannot be undone! All assigned rules, tasks, and related data will be permanently deleted.\n\nAre you sure you want to request the termination of this connection?"
    /**
     * The request lifecycle has one pair per step: request, withdraw, accept and deny. The
     * automatic outcome uses its own pair at the end of the object.
     */
    override val msg_relation_request_termination_subject = "Request to terminate"
    override val msg_relation_request_termination_body =
        "{sender} wants to terminate the relation with you."
    override val msg_relation_termination_request_withdraw_subject =
        "Termination request withdrawn"
    override val msg_relation_termination_request_withdraw_body =
        "{sender} has withdrawn the termination request."
    override val msg_relation_termination_request_accept_subject =
        "Termination request accepted"
    override val msg_relation_termination_request_accept_body =
        "{sender} has accepted your termination request."

    override val msg_relation_termination_request_deny_subject =
        "Termination request declined"
    override val msg_relation_termination_request_deny_body =
        "{sender} has declined your termination request."
    /**
     * The binding prompt and the msg_relation_bind_* notification describe the same step from each
     * side: the confirm text asks the user, and the bind text informs the partner through
     * {sender}.
     */
    override val msg_confirm_binding_relation_subject = "Permanent connection!"
    override val msg_confirm_binding_relation_body =
        "You want to commit yourself permanently? If you continue, you can only terminate this relation with your partners consent!\n\nAre you sure, you want to continue?"
    override val msg_relation_bind_subject = "Voluntary commitment"
    override val msg_relation_bind_body = "{sender} has commited himself / herself voluntariliy to you!"
    /**
     * The automatic-termination subject has no token, and the body names the partner through
     * {sender}. The body starts with a lowercase word, unlike the other bodies.
     */
    override val msg_relation_termination_request_auto_accept_subject = "Automatic termination"
    override val msg_relation_termination_request_auto_accept_body = "the Connection with {sender} was terminated automatically after 24h without any reaction."
    /**
     * As in GermanStrings, the body holds the {sender} and {rule} tokens, while the subject holds
     * none. A translation needs to keep the tokens in the same key they appear in here.
     */
    override val tsk_proof_request_subject = "Prove Compliance with rule"
    /**
     * Compared with msg_rule_request_proof_body, this body uses the same two tokens but puts
     * {sender} first. Keeping the token names exact matters more than their order.
     */
    override val tsk_proof_request_body = "{sender} requires you to proof the compliance with the rule {rule}"

}
