package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.ProfileDto
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.Sex
import com.ixdeno.edictacore.domain.SexualPreference
import kotlin.time.Instant
import kotlinx.datetime.LocalDate

/**
 * Parsing throws rather than falling back to a default. An unrecognised sex, sexual preference or
 * role fails requireNotNull with IllegalArgumentException, and a malformed id, birthday or
 * timestamp makes uuidFrom or parse throw. birthday is read as a LocalDate, so "1990-04-17"
 * becomes that date.
 */
fun ProfileDto.toDomain() = Profile(
    id = uuidFrom(id),
    handle = handle,
    displayName = display_name,
    bio = bio,
    sex = requireNotNull(Sex.from(sex)) { "Unknown Sex value: '$sex'" },
    sexualPreference =
        requireNotNull(SexualPreference.from(sexual_preference)) { "Unknown SexualPreference value: '$sexual_preference'" },
    role = requireNotNull(AppRole.from(role)) { "Unknown AppRole value: '$role'" },
    birthDay = birthday?.let { LocalDate.parse(it) },
    openForPairing = open_for_pairing,
    requiresRelationTerminationConfirmation = require_relation_termination_approval,
    avatarAttachmentId = avatar_attachment_id?.let { uuidFrom(it) },
    email = email,
    emailVerifiedAt = email_verified_at?.let { Instant.parse(it) },
    createdAt = created_at?.let { Instant.parse(it) },
)

/**
 * Enums go out through jsonValue and dates through toString, so a birthDay of 1990-04-17 is sent
 * as "1990-04-17".
 */
fun Profile.toDto() = ProfileDto(
    id = id.toString(),
    handle = handle,
    display_name = displayName,
    bio = bio,
    sex = sex.jsonValue,
    sexual_preference = sexualPreference.jsonValue,
    role = role.jsonValue,
    birthday = birthDay?.toString(),
    open_for_pairing = openForPairing,
    require_relation_termination_approval = requiresRelationTerminationConfirmation,
    avatar_attachment_id = avatarAttachmentId?.toString(),
    email = email,
    email_verified_at = emailVerifiedAt?.toString(),
    created_at = createdAt?.toString(),
)
