package com.iflytek.thirdparty;

final class aI implements aD {

	/** The owning instance. */
	final aF a;
	
	/**
	 * This implementation simply forwards to the owning {@link aF} instance.
	 */
	@Override
	public final void a(String param, int value) {
		aF.access$7700(this.a, param, value);
	}

	/**
	 * The owner is fixed here, and every call to a goes to it.
	 */
	aI(aF owner) {
		this.a = owner;
	}
}
