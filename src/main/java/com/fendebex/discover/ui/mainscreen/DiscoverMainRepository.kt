/*
 * Implements DiscoverRepository by handing loading and saving straight to a DataSourceContract;
 * results reach callers only through the listener they pass in, never through return values.
 */
package com.fendebex.discover.ui.mainscreen

import com.fendebex.discover.repository.DiscoverRepository
import com.fendebex.discover.repository.datasource.DataSourceContract
import com.fendebex.discover.repository.datasource.DiscoverParseResultListener
import com.fendebex.discover.repository.datasource.ParseSaveResultListener

public class DiscoverMainRepository(
  private val dataSource: DataSourceContract
) : DiscoverRepository {
  /**
   * The listener goes through untouched, so when and on which thread it is called back depends on
   * the data source.
   */
  public override fun loadData(discoverParseResultListener: DiscoverParseResultListener) {
    dataSource.fetchData(discoverParseResultListener);
  }

  public override fun loadDataWithId(id: String, resultListener: DiscoverParseResultListener) {
    // Does nothing; loading a single card by id is not supported here.
  }

  public override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
    dataSource.saveData(parseSaveResultListener);
  }
}
