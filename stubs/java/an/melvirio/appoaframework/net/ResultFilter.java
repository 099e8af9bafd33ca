package an.melvirio.appoaframework.net;

// Stand-in for the maker's framework (an.melvirio.appoaframework): first look at a response body.
// handle() gets the raw body on the main thread; null means "nothing more for the listener"
// (NetUtils then calls onFilterError), a returned string is read as a JSON array for onSuccess.

public interface ResultFilter<T> {

	T handle(String result);
}
