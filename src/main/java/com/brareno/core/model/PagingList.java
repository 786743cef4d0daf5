package com.brareno.core.model;

import java.util.List;

/**
 * One page of a list, with the paging of the next page (null when there is none).
 */
public class PagingList<T> {
	private List<T> list;
	private PagingParam nextPage;

	public List<T> getList() {
		return list;
	}

	public PagingParam nextPageParam() {
		return nextPage;
	}
}
