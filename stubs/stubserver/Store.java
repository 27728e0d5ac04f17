// Part of the web-service replacement (stubs/): the accounts and their session tokens, in memory.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Store {
	public final List<Account> accounts = new ArrayList<Account>();
	private long nextId = 1;

	public synchronized Account create(String email, String password, int role) {
		Account account = new Account();
		account.id = nextId++;
		account.email = email;
		account.password = password;
		account.role = role;
		account.profile.addProperty("Id", account.id);
		account.profile.addProperty("Email", email);
		accounts.add(account);
		return account;
	}

	public synchronized Account byEmail(String email) {
		for (Account account : accounts) {
			if (account.email != null && account.email.equalsIgnoreCase(email)) {
				return account;
			}
		}
		return null;
	}

	public synchronized Account byId(long id) {
		for (Account account : accounts) {
			if (account.id == id) {
				return account;
			}
		}
		return null;
	}

	public synchronized Account byToken(String token) {
		if (token == null) {
			return null;
		}
		for (Account account : accounts) {
			if (account.tokens.contains(token)) {
				return account;
			}
		}
		return null;
	}

	/** Opens a session for the account and returns its token. */
	public synchronized String newToken(Account account) {
		String token = UUID.randomUUID().toString();
		account.tokens.add(token);
		return token;
	}

	public synchronized void revoke(String token) {
		for (Account account : accounts) {
			account.tokens.remove(token);
		}
	}
}
