package com.pridalio.android.gamebase.auth.ticket.data

/**
 * A short-term ticket already issued for the contact page, with the purpose and the user it was
 * issued for; they go into the contact URL as ticket, purpose and userId.
 */
data class ShortTermTicketInfoForContact(
    val ticket: String,
    val purpose: String,
    val userId: String
)
