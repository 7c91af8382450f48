package com.gartetra.consumeraswatson.model;

/**
 * Pagination response
 */
public class Pagination {
    /**
     * Current Page
     */
    private Integer currentPage;
    /**
     * Number of Pages
     */
    private Integer numberOfPages;
    /**
     * Page Size
     */
    private Integer pageSize;
    /**
     * Sort
     */
    private String sort;
    /**
     * Total Number of Results
     */
    private Integer totalNumberOfResults;

    /**
     * Default Constructor
     */
    public Pagination() {
        // Starts one before the first page, so nextPage gives 0 until a page is known. Gson keeps
        // this value when currentPage is absent from the JSON.
        this.currentPage = -1;
    }

    /**
     * Get Current Page
     * @return Current Page
     */
    public Integer getCurrentPage() {
        return currentPage;
    }

    /**
     * Get Number of Pages
     * @return Number of Pages
     */
    public Integer getNumberOfPages() {
        return numberOfPages;
    }

    /**
     * Get Page Size
     * @return Page Size
     */
    public Integer getPageSize() {
        return pageSize;
    }

    /**
     * Get Sort
     * @return Sort
     */
    public String getSort() {
        return sort;
    }

    /**
     * Get Total Number of Results
     * @return Total Number of Results
     */
    public Integer getTotalNumberOfResults() {
        return totalNumberOfResults;
    }

    /**
     * Check if has more pages
     * @return True if has more pages, false in other case
     */
    public Boolean hasMorePages() {
        // An unknown page count is treated as more pages. For example, currentPage 2 with
        // numberOfPages 3 gives false.
        return numberOfPages == null || currentPage + 1 < numberOfPages;
    }

    /**
     * Get next page
     * @return Next page
     */
    public Integer nextPage() {
        return currentPage + 1;
    }
}
