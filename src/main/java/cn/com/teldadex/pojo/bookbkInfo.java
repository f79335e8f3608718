/*
 * Serializable book record whose extra logic maps a page number to the PDF file that holds it and
 * to the offset inside that file. The page ranges are built from pagelist, a comma-separated list
 * of start pages, together with pages on the first lookup, then kept in pdf_file_list. Later calls
 * to setPagelist or setPages do not rebuild that cache. pagelist must therefore be set before the
 * first lookup, and each entry must parse as an integer, or Integer.parseInt throws
 * NumberFormatException.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class bookbkInfo implements Serializable {

	public String pagelist;
	public String urlPrefix;
	public String dataType;
	public List<bookbkmllist> mllist;
	public String Updatedate;
	public String Readdate;
	public int ml;
	public String listid;
	public int pages;
	public int py;
	public String bkpath;
	public boolean IfFree;

    /**
     * Null until the first lookup; each map holds startPageIndex and endPageIndex for one file, in
     * pagelist order.
     */
    private ArrayList<HashMap<String,Integer>> pdf_file_list;

    // Builds the page range of each PDF file from the comma-separated start pages in pagelist
    private void init_pdf_file_info() {
        pdf_file_list = new ArrayList<HashMap<String,Integer>>();
        // Splits on bare commas, so an entry with spaces such as " 10" fails to parse.
        List<String> page_list_str = Arrays.asList(pagelist.split(","));

        for (int i = 0; i < page_list_str.size(); i ++) {
            String page_str = page_list_str.get(i);
            int startPageIndex = Integer.parseInt(page_str);
            // The last file runs to the book's final page, pages.
            int endPageIndex = pages;
            if (i < page_list_str.size() - 1) {
                // With pagelist "1,10,25" and pages 40 the ranges are 1-9, 10-24 and 25-40.
                endPageIndex = Integer.parseInt(page_list_str.get(i+1)) - 1;
            }
            HashMap<String,Integer> file_info = new HashMap<String,Integer>();
            file_info.put("startPageIndex", startPageIndex);
            file_info.put("endPageIndex", endPageIndex);

            pdf_file_list.add(file_info);
        }
    }

    /**
     * Returns a 1-based file number, or -1 when no range holds the page. With pagelist "1,10,25"
     * and pages 40, page 12 gives 2, and pages 0 and 41 give -1.
     */
    public int pdfIndexForPageIndex(int pageIndex) {
        int result = -1;
        // Builds the range cache lazily on the first call of either lookup.
        if (pdf_file_list == null) {
            this.init_pdf_file_info();
        }

        for (int i = 0; i < pdf_file_list.size(); i ++) {
            HashMap<String,Integer> file_info = pdf_file_list.get(i);
            int startPageIndex = file_info.get("startPageIndex");
            int endPageIndex = file_info.get("endPageIndex");
            // Ranges are checked in order and the first match wins. If pagelist is not ascending,
            // a range can end before it starts, as "10,5" gives 10–4, and then never matches.
            if (pageIndex >= startPageIndex && pageIndex <= endPageIndex) {
                result = i+1;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the zero-based offset of the page inside its file: with "1,10,25", page 12 gives 12
     * - 10 = 2. A page outside every range also returns 0, the same as a file's first page, so
     * check pdfIndexForPageIndex first.
     */
    public int pdfPaddingForPageIndex(int pageIndex) {
        int result = 0;
        if (pdf_file_list == null) {
            this.init_pdf_file_info();
        }

        for (int i = 0; i < pdf_file_list.size(); i ++) {
            HashMap<String,Integer> file_info = pdf_file_list.get(i);
            int startPageIndex = file_info.get("startPageIndex");
            int endPageIndex = file_info.get("endPageIndex");
            if (pageIndex >= startPageIndex && pageIndex <= endPageIndex) {
                result = pageIndex - startPageIndex;
                break;
            }
        }
        return result;
    }

	public String getPagelist() {
		return pagelist;
	}

	public void setPagelist(String pagelist) {
		this.pagelist = pagelist;
	}
	
	public String getUrlPrefix() {
		return urlPrefix;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public List<bookbkmllist> getMllist() {
		return mllist;
	}

	public void setMllist(List<bookbkmllist> mllist) {
		this.mllist = mllist;
	}

	public String getUpdatedate() {
		return Updatedate;
	}

	public void setUpdatedate(String updatedate) {
		Updatedate = updatedate;
	}

	public String getReaddate() {
		return Readdate;
	}

	public void setReaddate(String readdate) {
		Readdate = readdate;
	}

	public int getMl() {
		return ml;
	}

	public void setMl(int ml) {
		this.ml = ml;
	}

	public String getListid() {
		return listid;
	}

	public void setListid(String listid) {
		this.listid = listid;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getPy() {
		return py;
	}

	public void setPy(int py) {
		this.py = py;
	}

	public String getBkpath() {
		return bkpath;
	}

	public void setBkpath(String bkpath) {
		this.bkpath = bkpath;
	}

	public boolean isIfFree() {
		return IfFree;
	}

	public void setIfFree(boolean ifFree) {
		IfFree = ifFree;
	}

}
