/*
 * Signs in as fresh backend users and drives CategoryRepository through store, getCategories and
 * delete. A category stored by a second user must stay out of the owner's reads. Each block runs
 * with AppStore holding that user's profile, and @After resets the store to uninitialised.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.domain.Category
import com.ixdeno.edictacore.domain.Preference
import com.ixdeno.zalratia.TestBackend
import com.ixdeno.zalratia.TestUser
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A repository's insert, filtered read, upsert and delete against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CategoryRepositoryTest {
    private val repository = CategoryRepository()

    @After fun loggedOut() = AppStore.setUninitialized()

    /**
     * Runs block as the given user and loads their profile first; the !! fails the test when no
     * profile exists.
     */
    private fun <T> signedIn(user: TestUser, block: suspend () -> T): T = TestBackend.asUser(user.email, user.password) {
        AppStore.setLoggedIn(ProfileRepository().get(user.id)!!, Preference())
        block()
    }

    @Test
    fun categoriesAreStoredReadByTheirOwnerMergedOnTheirIdAndDeleted() {
        val me = TestBackend.newUser()
        val other = TestBackend.newUser()
        val work = Category(UUID.randomUUID(), "Work")
        val home = Category(UUID.randomUUID(), "Home")
        // This is stored by a different user, so the owner filter has a row to exclude.
        signedIn(other) { repository.store(Category(UUID.randomUUID(), "Elsewhere")).getOrThrow() }

        signedIn(me) {
            repository.store(work).getOrThrow()
            repository.store(home).getOrThrow()
            // Compared as sets because the test does not rely on the order of the results.
            assertEquals(setOf(work, home), repository.getCategories(me.id).toSet())

            val renamed = work.copy(title = "Job")
            // Same id with a new title: the count stays at two, so store replaces rather than
            // adds.
            repository.store(renamed).getOrThrow()
            assertEquals(setOf(renamed, home), repository.getCategories(me.id).toSet())

            repository.delete(home.id).getOrThrow()
            assertEquals(listOf(renamed), repository.getCategories(me.id))
        }
    }
}
