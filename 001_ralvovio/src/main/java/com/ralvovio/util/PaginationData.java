/*
 * Tracks a one-based current page over size items split into pages of pageSize (default 10). Page
 * indexes and the neighbouring page numbers are derived from these three fields.
 */
package com.ralvovio.util;

/**
 * Container for pagination variables
 * 
 */
public class PaginationData 
{
	private int currentPage = 1;
	private int size;
	private int pageSize = 10;
	
	
	public int getStartOfPageIndex()
	{
		// Gives zero-based inclusive bounds: page 3 with pageSize 10 spans indexes 20 to 29,
		// whether or not size reaches that far.
		return (currentPage - 1) * pageSize;
	}

	public int getEndOfPageIndex()
	{
		return getStartOfPageIndex() + (pageSize - 1);
	}

	
	public Integer getNextPageNum()
	{
		// Returns null rather than a number when there is no next page, so callers can test for
		// its absence.
		if (currentPage < getNumberOfPages())
		{
			return currentPage + 1;
		}
		return null;
	}
	
	public Integer getPreviousPageNum()
	{
		if (currentPage > 1) 
			return currentPage - 1;
		
		return null;
	}
	
	
	
	public int getCurrentPage() 
	{
		return currentPage;
	}
	public void setCurrentPage(int currentPage)
	{
		if (currentPage < 1)
		{
			throw new IllegalArgumentException("Current page cannot be less than 1");
		}
		
		// Depends on size, so setSize should be called first; a page beyond the last one falls
		// back to page 1 instead of failing.
		int numOfPages = getNumberOfPages();
		
		if (currentPage > numOfPages)
		{
			//set to first page
			currentPage=1;
		}

		this.currentPage = currentPage;
	}
	
	public int getNumberOfPages()
	{
		// An empty list still counts as one page; otherwise pages round up, so 25 items at 10 per
		// page give 3.
		if (size == 0) return 1;
		return (int) Math.ceil((double)size / (double) pageSize);
	}
	
	public int getPageSize() 
	{
		return pageSize;
	}
	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}
	public int getSize() 
	{
		return size;
	}
	public void setSize(int size)
	{
		this.size = size;
	}

	
	public void decrementCurrentPage()
	{
		if(currentPage <=1)
		{
			currentPage = 1;
		}
		else
		{
			currentPage --;
		}
	}
	
	public void incrementCurrentPage()
	{
		if(currentPage >= getNumberOfPages())
		{
			currentPage = getNumberOfPages();
		}
		else
		{
			currentPage ++;
		}
	}
		
}
