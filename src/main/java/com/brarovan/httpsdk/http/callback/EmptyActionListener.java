package com.brarovan.httpsdk.http.callback;

/**
 * For requests whose result nobody reads.
 */
public class EmptyActionListener implements ActionListener {

	@Override
	public void OK(Object obj) {
	}

	@Override
	public void ERROR(int resultCode, String message) {
	}

	@Override
	public void HTTPERROR(int statusCode) {
	}
}
