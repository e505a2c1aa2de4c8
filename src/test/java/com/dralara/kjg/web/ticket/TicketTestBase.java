package com.dralara.kjg.web.ticket;

import java.io.IOException;
import java.net.http.HttpResponse;
import java.time.DayOfWeek;
import java.time.LocalDate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.dralara.kjg.web.WebTestBase;

/**
 * Tourists and their bookings on days years ahead that no one else books, made as the WeChat page
 * posts them, with names and phone numbers unique to each test.
 */
abstract class TicketTestBase extends WebTestBase {

	/** Unique to this test. */
	final String u = "a10" + Long.toString(System.nanoTime(), 36);

	private static int seq;

	/** A mobile number Tourist accepts, unique to this test. */
	String phone() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++seq) % 100_000_000);
	}

	/** A day years ahead; a Monday (the closing day) when asked for, else another weekday. */
	LocalDate farDay(boolean monday) {
		LocalDate d = LocalDate.of(2040, 1, 1).plusDays(System.nanoTime() / 1000 % 20000);
		return monday ? d.with(DayOfWeek.MONDAY) : d.with(DayOfWeek.WEDNESDAY);
	}

	JsonNode json(HttpResponse<String> response) throws IOException {
		return new ObjectMapper().readTree(response.body());
	}

	/** Books from the WeChat page: the answer {result, message}. */
	JsonNode buy(String name, String phone, String openid, int type, int session, LocalDate day, int count) throws Exception {
		return json(post("/api/ticket/buy", "touristName", name, "touristPhone", phone, "touristOpenid", openid,
				"touristType", "" + type, "touristIdType", "1", "touristPersonId", "110101" + phone.substring(3),
				"sessionId", "" + session, "visitDate", day.toString(), "touristCount", "" + count));
	}

	/** The newest booking of the phone number. */
	long record(String phone) {
		return jdbc.queryForObject("SELECT MAX(id) FROM tf_project_tickets_record WHERE tourist_phone = ?", Long.class, phone);
	}

	int status(long record) {
		return jdbc.queryForObject("SELECT record_status FROM tf_project_tickets_record WHERE id = ?", Integer.class, record);
	}
}
