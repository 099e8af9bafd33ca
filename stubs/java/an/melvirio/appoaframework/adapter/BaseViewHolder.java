package an.melvirio.appoaframework.adapter;

// Stand-in for the maker's framework (an.melvirio.appoaframework): base of the view holders that
// MyBaseAdapter keeps in each row's tag.

public class BaseViewHolder {
}
